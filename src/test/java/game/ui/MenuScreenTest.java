/*
 * Drives the main menu through the host. A slot button highlights while pressed and opens the map
 * only on release over the same button. The corner at (30, 770) toggles sound and stores it under
 * "sound". The quit button or back key exits with status 0, caught by Fields.exitStatus. Each test
 * makes its own Host, so the menu starts fresh.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.game.SaveData;
import app.game.SoundManager;
import host.Fields;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {
    /** Screen y of the middle of menu button i; all are centred near x 249. */
    static float buttonY(int i) {
        // Slot buttons 0 to 2 are at y 384, 464 and 544; index 3, at 624, is the quit button.
        return 384 + 80 * i;
    }

    @Test
    public void eachSlotButtonHighlightsWhilePressedThenOpensTheMapForItsSlot() throws Exception {
        for (int slot = 0; slot < 3; slot++) {
            Host host = new Host();
            MenuScreen menu = (MenuScreen) host.screen();
            host.touch(MotionEvent.ACTION_DOWN, 249, buttonY(slot));
            host.frames(1);
            // The highlight is the very Rectangle of the pressed button, so assertSame is used.
            assertSame(((Rectangle[]) Fields.get(menu, "buttonRects"))[slot], Fields.get(menu, "hoveredButton"));
            host.touch(MotionEvent.ACTION_UP, 249, buttonY(slot));
            host.frames(1);
            assertTrue(host.screen() instanceof LevelMapScreen);
            assertEquals(slot, SaveData.getSlot());
        }
    }

    @Test
    public void aReleaseOffThePressedButtonDoesNothing() throws Exception {
        Host host = new Host();
        host.touch(MotionEvent.ACTION_DOWN, 249, buttonY(0));
        // Moving 200 px up leaves the button before the release.
        host.touch(MotionEvent.ACTION_MOVE, 249, buttonY(0) - 200);
        host.touch(MotionEvent.ACTION_UP, 249, buttonY(0) - 200);
        host.frames(1);
        assertTrue(host.screen() instanceof MenuScreen);
        assertNull(Fields.get(host.screen(), "hoveredButton"));
    }

    @Test
    public void theCornerTogglesSoundAndTheSettingIsSaved() throws Exception {
        Host host = new Host();
        boolean before = SoundManager.soundEnabled;
        host.tap(30, 770);
        assertEquals(!before, SoundManager.soundEnabled);
        // Passing the old value as the default means only a stored new value can pass.
        assertEquals(!before, host.prefs().getBoolean("sound", before));
        host.tap(30, 770);
        assertEquals(before, host.prefs().getBoolean("sound", !before));
    }

    @Test
    public void soundOffIsReadAgainAtTheNextStart() throws Exception {
        SoundManager.soundEnabled = true;
        // The "record" preferences are written before the Host exists, so the value can only reach
        // soundEnabled through startup reading it.
        org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("record", 0).edit().putBoolean("sound", false).commit();
        new Host();
        assertFalse(SoundManager.soundEnabled);
    }

    @Test
    public void theQuitButtonAndTheBackKeyEndTheGame() throws Exception {
        Host quit = new Host();
        assertEquals(0, Fields.exitStatus(() -> quit.tap(249, buttonY(3))));
        Host back = new Host();
        assertEquals(0, Fields.exitStatus(back::back));
    }

    @Test
    public void snowFallsAndTheRaysTurn() throws Exception {
        Host host = new Host();
        MenuScreen menu = (MenuScreen) host.screen();
        Sprite ray = (Sprite) ((List<?>) Fields.get(menu, "sparkles")).get(0);
        // Cloned so that flakes changed in place in the same array still compare as different.
        float[] flakes = ((float[]) Fields.get(Fields.get(menu, "snow"), "flakes")).clone();
        float angle = ray.getRotation();
        host.frames(10);
        assertNotEquals(angle, ray.getRotation(), 0.01f);
        assertFalse(java.util.Arrays.equals(flakes, (float[]) Fields.get(Fields.get(menu, "snow"), "flakes")));
    }
}
