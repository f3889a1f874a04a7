/*
 * Checks SaveData's per-slot unlock and star records, stored in Robolectric's application
 * preferences. Setup gives SaveData the application as its context and calls init before any test
 * reads or writes.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {

    @Before
    public void init() {
        SaveData.context = RuntimeEnvironment.getApplication();
        SaveData.init();
    }

    @Test
    public void unlocksStartAtThreeOnlyRiseAndStopAt72PerSlot() {
        assertEquals(3, SaveData.getUnlocked());
        // Unlocks below the current count or above 72 are ignored, while 72 itself is accepted; a
        // new slot starts at 3, and setSlot selects its last unlocked level.
        SaveData.unlockUpTo(2);
        assertEquals(3, SaveData.getUnlocked());
        SaveData.unlockUpTo(73);
        assertEquals(3, SaveData.getUnlocked());
        SaveData.unlockUpTo(72);
        assertEquals(72, SaveData.getUnlocked());
        SaveData.setSlot(1);
        assertEquals(3, SaveData.getUnlocked());
        assertEquals(3, SaveData.selectedLevel);
        // a larger stored value is capped for the map
        SaveData.writeInt("1unlock", 90);
        // Keys start with the slot number; setSlot rereads the stored 90 and selects 72.
        SaveData.setSlot(1);
        assertEquals(72, SaveData.selectedLevel);
    }

    @Test
    public void starsOnlyRiseAndBelongToTheirSlot() {
        SaveData.setSlot(2);
        SaveData.updateStars(5, 2);
        // A lower star count does not replace a higher one; the value is kept under "2star5", slot
        // first and then level.
        SaveData.updateStars(5, 1);
        assertEquals(2, SaveData.getStars(5));
        assertEquals(2, SaveData.readInt("2star5", 0));
        SaveData.setSlot(0);
        assertEquals(0, SaveData.getStars(5));
    }
}
