/*
 * Runs one JUnit test method under the Robolectric runner from a plain main, so the Android host
 * can be played from a script. main passes the input path through the "host.input" system
 * property, because JUnit constructs the test itself and takes no arguments. play builds a paced
 * Host, then maps each input line to a Host call or to an activity lifecycle step through the
 * controller.
 */
package host;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.TreeMap;

/**
 * Starts the game on its Android host and plays the input lines of a file, or of standard input
 * when the file is "-": tap X Y, down X Y, drag X Y, up X Y (screen pixels, y down), back, pause,
 * resume, frames N. After each line it runs a few frames and prints the line and the screen; when
 * the game ends it prints the saved "record" preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRunner {

    public static void main(String[] args) {
        // With no argument the input is "-", which means standard input.
        System.setProperty("host.input", args.length > 0 ? args[0] : "-");
        Result result = new JUnitCore().run(Request.method(HostRunner.class, "play"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Failure traces go to standard error first, so a failed run exits with status 1 and its
        // cause shown.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Host host = new Host();
        host.paced = true;
        // The hook prints the preferences sorted by key when the JVM shuts down, including through
        // the System.exit in main.
        Runtime.getRuntime().addShutdownHook(new Thread(
                () -> System.out.println("record " + new TreeMap<>(host.prefs().getAll()))));
        // Three frames run before the start screen is reported, the same as after every command.
        host.frames(3);
        System.out.println("start -> " + host.screen().getClass().getSimpleName());
        String input = System.getProperty("host.input");
        BufferedReader reader = new BufferedReader(input.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(input));
        for (String line; (line = reader.readLine()) != null; ) {
            // Splitting the trimmed line on runs of whitespace leaves the command in word[0]. A
            // blank line gives an empty command, which falls to default.
            String[] word = line.trim().split("\\s+");
            switch (word[0]) {
                case "tap":
                    host.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                    break;
                case "down":
                case "drag":
                case "up":
                    // For example, "drag 100 200" becomes ACTION_MOVE at (100, 200). Unlike tap,
                    // these commands send a single event and draw no frame of their own.
                    int action = word[0].equals("down") ? MotionEvent.ACTION_DOWN
                            : word[0].equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                    host.touch(action, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                    break;
                case "back":
                    host.back();
                    break;
                case "pause":
                    // pause and resume step the activity through its lifecycle, the same as
                    // leaving the app and returning to it.
                    host.controller.pause();
                    break;
                case "resume":
                    host.controller.resume();
                    break;
                case "frames":
                    host.frames(Integer.parseInt(word[1]));
                    break;
                default:
                    // continue skips both the frames and the report, so unknown commands and blank
                    // lines print nothing.
                    continue;
            }
            // Every known command, frames N included, is followed by three more frames and a line
            // naming the current screen class, such as "tap 180 280 -> GameScreen".
            host.frames(3);
            System.out.println(line.trim() + " -> " + host.screen().getClass().getSimpleName());
        }
    }
}
