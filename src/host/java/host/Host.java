/*
 * Drives MainActivity under Robolectric as a device would. The constructor builds the activity and
 * gives its AndroidGraphics a GL object. It then runs the private setupGL through reflection and
 * reports a 480x800 surface, and only then draws the first frame. After that, frames advances the
 * clock and calls onDrawFrame. touch, tap, key and back feed events through dispatchTouchEvent and
 * dispatchKeyEvent, and all of them except touch draw a frame afterwards so the game handles the
 * input. screen and prefs read the game's current screen and the "record" preferences that
 * SaveData uses.
 */
package host;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;

import javax.microedition.khronos.opengles.GL10;

import app.main.MainActivity;
import game.ui.Game;

/**
 * Android's part of a run on Robolectric: starts MainActivity, plays the GL thread at 480x800 one
 * 16 ms frame at a time, and hands touches and keys to the activity through the real input path.
 */
public class Host {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final AndroidGraphics graphics;
    private final GL10 gl;
    /** Each frame also takes 16 ms of real time, as on a device, so that touch speeds are real. */
    public boolean paced;

    public Host() throws Exception {
        // The device plays any media file it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        gl = (GL10) GlStandIn.create();
        graphics.setGL20((GL20) gl);
        // setupGL is private in AndroidGraphics, so it is reached with setAccessible, after
        // setGL20 and before the surface is reported.
        Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
        setupGL.setAccessible(true);
        setupGL.invoke(graphics, gl);
        // The first surface change creates the game.
        graphics.onSurfaceChanged(gl, 480, 800);
        frames(1);
    }

    public void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // SystemClock.sleep advances Robolectric's clock by 16 ms, so the frame delta and the
            // times that touch reads from uptimeMillis move one frame per pass.
            SystemClock.sleep(16);
            if (paced) {
                Thread.sleep(16);
            }
            graphics.onDrawFrame(gl);
        }
    }

    /** Screen pixels, y down. */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the last 0 is the meta state. The event is
        // recycled after dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(float x, float y) throws InterruptedException {
        // A frame after each half lets the game handle the down before the up arrives, so a tap
        // always advances two frames.
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    public void key(int keyCode) throws InterruptedException {
        // Down and up are sent back to back, and then one frame runs so the game reacts to the
        // key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(1);
    }

    public void back() throws InterruptedException {
        key(KeyEvent.KEYCODE_BACK);
    }

    public Screen screen() {
        // Assumes the application listener is a game.ui.Game, and returns whatever Screen its last
        // setScreen installed.
        return ((Game) Gdx.app.getApplicationListener()).getScreen();
    }

    public SharedPreferences prefs() {
        return activity.getSharedPreferences("record", 0);
    }
}
