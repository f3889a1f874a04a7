/*
 * Checks the pause panel, its confirm panel and sound handling during play. The tests tap fixed
 * map points and read panel ids, labels and SoundManager's static fields. Panel 4 is the pause
 * panel and 5 is the confirm panel.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import game.ui.LevelMapScreen;
import host.Fields;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class PauseTest {
    /** Map points of the pause panel's rows and the confirm panel's answers. */
    static final float[] RESUME = {180, 343}, MAIN_MENU = {180, 298}, SOUND = {180, 253}, QUIT = {180, 208},
            YES = {131, 223}, NO = {226, 223}, PAUSE_BUTTON = {305, 14}, SOUND_BUTTON = {341, 14};

    @Before
    public void noMusicYet() {
        // SoundManager keeps its music in static fields that last beyond one test's activity, so
        // they are cleared before each test.
        SoundManager.disposeMusic();
    }

    static void tap(Host host, float[] point) throws Exception {
        Play.tap(host, point[0], point[1]);
    }

    static String[] headers(Host host) throws Exception {
        return (String[]) Fields.get(Play.menu(host), "headerLabels");
    }

    static void assertPaused(Host host) throws Exception {
        assertEquals(4, Play.menu(host).getId());
        assertArrayEquals(new String[] {"RESUME", "MAIN MENU", "SOUND ON", "QUIT"}, headers(host));
        assertEquals("level 1", Fields.get(Play.menu(host), "title"));
        // Besides the panel's id, rows and title, the first chain's offset must not change over 10
        // frames, which shows that play has stopped.
        float at = Play.chains(host)[0].getOffset();
        host.frames(10);
        assertEquals(at, Play.chains(host)[0].getOffset(), 0);
    }

    static Music music() throws Exception {
        return (Music) Fields.get(SoundManager.class, "music");
    }

    @Test
    public void theBackKeyThePauseButtonAndTheActivityPausePausePlayUntilResumed() throws Exception {
        Host host = Play.playing(0, 1);
        // back opens the pause panel, and a second back closes it.
        host.back();
        assertPaused(host);
        // the panel hangs down from its top
        assertTrue(Play.menu(host).contains(RESUME[0], RESUME[1]));
        assertFalse(Play.menu(host).contains(180, 500));
        host.back();
        assertNull(Play.menu(host));
        tap(host, PAUSE_BUTTON);
        assertPaused(host);
        tap(host, RESUME);
        assertNull(Play.menu(host));
        float at = Play.chains(host)[0].getOffset();
        host.frames(10);
        assertTrue(Play.chains(host)[0].getOffset() > at);
        // After an activity pause and resume the panel is open again and the music stays stopped
        // until RESUME is tapped.
        host.controller.pause();
        host.controller.resume();
        host.frames(1);
        assertPaused(host);
        assertFalse(music().isPlaying());
        tap(host, RESUME);
        assertTrue(music().isPlaying());
        // State 3 is play.
        assertEquals(3, Play.state(host));
    }

    @Test
    public void mainMenuAsksFirstThenOpensTheMap() throws Exception {
        Host host = Play.playing(0, 1);
        host.back();
        tap(host, MAIN_MENU);
        assertEquals(5, Play.menu(host).getId());
        // NO returns to the pause panel, and so does the back key on the confirm panel.
        tap(host, NO);
        assertEquals(4, Play.menu(host).getId());
        tap(host, MAIN_MENU);
        host.back();
        assertEquals(4, Play.menu(host).getId());
        tap(host, MAIN_MENU);
        tap(host, YES);
        assertTrue(host.screen() instanceof LevelMapScreen);
    }

    @Test
    public void quitAsksFirstThenEndsTheGame() throws Exception {
        Host host = Play.playing(0, 1);
        host.back();
        tap(host, QUIT);
        assertEquals("quit game?", Fields.get(Play.menu(host), "title"));
        tap(host, NO);
        assertEquals(4, Play.menu(host).getId());
        tap(host, QUIT);
        // YES must end the app with status 0, as Fields.exitStatus reports it.
        assertEquals(0, Fields.exitStatus(() -> tap(host, YES)));
    }

    @Test
    public void soundOnOffAndTheSoundButtonToggleSoundAndItsMusic() throws Exception {
        Host host = Play.playing(0, 1);
        assertTrue(music().isPlaying());
        host.back();
        tap(host, SOUND);
        // Row 2's label and the "sound" preference both follow each toggle, so the setting is
        // saved as well as shown.
        assertEquals("SOUND OFF", headers(host)[2]);
        assertFalse(SoundManager.soundEnabled);
        assertFalse(host.prefs().getBoolean("sound", true));
        tap(host, SOUND);
        assertEquals("SOUND ON", headers(host)[2]);
        tap(host, RESUME);
        // The sound button in the bar toggles sound without opening a panel, and stops or restarts
        // the music with it.
        tap(host, SOUND_BUTTON);
        assertNull(Play.menu(host));
        assertFalse(SoundManager.soundEnabled);
        assertFalse(music().isPlaying());
        tap(host, SOUND_BUTTON);
        assertTrue(SoundManager.soundEnabled);
        assertTrue(music().isPlaying());
    }

    @Test
    public void effectsPlayOnlyWhileSoundIsOn() throws Exception {
        Host host = Play.playing(0, 1);
        List<Integer> played = new ArrayList<>();
        Sound[] sounds = new Sound[16];
        for (int i = 0; i < sounds.length; i++) {
            int id = i;
            // Each of the 16 proxy sounds records its own index when play is called. Methods that
            // return long get 1 and all others get null.
            sounds[i] = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("play")) {
                            played.add(id);
                        }
                        return method.getReturnType() == long.class ? 1L : null;
                    });
        }
        Fields.set(SoundManager.class, "sounds", sounds);
        Play.tap(host, 100, 450);
        assertTrue(played.contains(0));
        played.clear();
        tap(host, SOUND_BUTTON);
        // 20 frames, over a quarter second, pass so that the next tap can fire again.
        host.frames(20);
        Play.tap(host, 100, 450);
        assertTrue(played.isEmpty());
    }

    @Test
    public void eachLevelBandHasItsLoopingTrackAndTheMapHasTrack2() throws Exception {
        // Pairs of level and expected track; the band edges checked lie between 5 and 6, 13 and
        // 14, and 49 and 50.
        int[][] bands = {{5, 0}, {6, 1}, {13, 1}, {14, 2}, {24, 3}, {36, 4}, {49, 4}, {50, 5}, {72, 5}};
        Host host = Play.playing(0, 1);
        Music first = music();
        for (int[] band : bands) {
            SaveData.currentLevel = band[0];
            // SaveData.currentLevel is changed first, so the onSelected(14) call picks the music
            // for that level.
            Play.game(host).onSelected(14);
            assertEquals(band[1], Fields.get(SoundManager.class, "musicTrack"));
            assertTrue(music().isLooping());
            assertTrue(music().isPlaying());
        }
        // The track playing at the start must have stopped once the others began.
        assertFalse(first.isPlaying());
        host.back();
        tap(host, MAIN_MENU);
        tap(host, YES);
        // After YES on the main-menu prompt, the map plays track 2.
        assertEquals(2, Fields.get(SoundManager.class, "musicTrack"));
        assertTrue(music().isPlaying());
    }

    @Test
    public void theBackKeyOnTheGameOverPanelOpensTheMap() throws Exception {
        Host host = Play.start(2, 1);
        Play.untilPlaying(host);
        Play.untilMenu(host);
        assertEquals(13, Play.menu(host).getId());
        // On game-over panel 13, back skips the panel and opens the level map.
        host.back();
        assertTrue(host.screen() instanceof LevelMapScreen);
    }
}
