/*
 * Drives the level map through the host with real touch events. openMap stores the slot's unlocks
 * and taps that slot's menu button. The cell helpers give the screen point of a level on its page.
 * drag sends a down, six evenly spaced moves and an up, running a frame after each so the screen
 * sees every event. The delay between steps decides whether a drag is slow or a fling. Page state
 * and offsets are read and set by reflection.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.GameScreen;
import app.game.SaveData;
import host.Fields;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class LevelMapScreenTest {

    /** Starts the game and opens the map of the slot, with levels up to unlocked open. */
    static Host openMap(int slot, int unlocked) throws Exception {
        Host host = new Host();
        SaveData.setSlot(slot);
        SaveData.unlockUpTo(unlocked);
        host.tap(249, MenuScreenTest.buttonY(slot));
        assertTrue(host.screen() instanceof LevelMapScreen);
        return host;
    }

    /** Screen x and y of the middle of the cell of a level on the page shown. */
    static float cellX(int level) {
        // A page holds 16 levels in four columns 98 apart and four rows 110 apart. Level 7 is
        // column 2, row 1, at (288, 345); level 20, on the next page, is at (386, 235).
        return 92 + 98 * ((level - 1) % 4);
    }

    static float cellY(int level) {
        return 235 + 110 * ((level - 1) % 16 / 4);
    }

    static int field(Object screen, String name) throws Exception {
        return (Integer) Fields.get(screen, name);
    }

    static void drag(Host host, float fromX, float toX, float y, long millisPerStep) throws Exception {
        host.touch(MotionEvent.ACTION_DOWN, fromX, y);
        host.frames(1);
        for (int step = 1; step <= 6; step++) {
            Thread.sleep(millisPerStep);
            host.touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 6, y);
            host.frames(1);
        }
        Thread.sleep(millisPerStep);
        host.touch(MotionEvent.ACTION_UP, toX, y);
        host.frames(1);
    }

    @Test
    public void aNewSlotHasThreeLevelsAndOnlyThoseStart() throws Exception {
        Host host = new Host();
        SaveData.setSlot(0);
        SaveData.updateStars(2, 3);
        SaveData.setSlot(1);
        SaveData.updateStars(2, 1);
        host.tap(249, MenuScreenTest.buttonY(1));
        // A new slot opens three levels and does not show slot 0's stars; levelStars[1] belongs to
        // level 2.
        assertEquals(3, field(host.screen(), "maxLevels"));
        // the cells show this slot's stars
        assertEquals(1, ((int[]) Fields.get(host.screen(), "levelStars"))[1]);
        // Level 4 is locked, so the tap keeps the map showing.
        host.tap(cellX(4), cellY(4));
        assertTrue(host.screen() instanceof LevelMapScreen);
        host.tap(cellX(3), cellY(3));
        assertTrue(host.screen() instanceof GameScreen);
        assertEquals(3, SaveData.currentLevel);
        assertEquals(3, field(host.screen(), "level"));
    }

    @Test
    public void eachPointMapsToItsLevelAndPaddingMisses() throws Exception {
        Host host = openMap(2, 16);
        LevelMapScreen map = (LevelMapScreen) host.screen();
        int[] levels = {1, 4, 7, 13, 16};
        for (int level : levels) {
            host.touch(MotionEvent.ACTION_DOWN, cellX(level), cellY(level));
            host.frames(1);
            assertEquals(level, field(map, "hoveredLevel"));
            host.touch(MotionEvent.ACTION_CANCEL, cellX(level), cellY(level));
        }
        // the 18 px between two cells and the 20 px below a row belong to no level
        host.touch(MotionEvent.ACTION_DOWN, cellX(1) + 48, cellY(1));
        host.frames(1);
        assertEquals(-1, field(map, "hoveredLevel"));
        host.touch(MotionEvent.ACTION_DOWN, cellX(1), cellY(1) + 55);
        host.frames(1);
        assertEquals(-1, field(map, "hoveredLevel"));
    }

    @Test
    public void aSlowDragScrollsWithElasticEdgesAndSnapsToAPage() throws Exception {
        Host host = openMap(0, 72);
        LevelMapScreen map = (LevelMapScreen) host.screen();
        // With 72 unlocked the map opens on the page of level 72, page 4, at offset -4 * 480 =
        // -1920.
        assertEquals(4, field(map, "currentPage"));
        // past the last page the panel moves half as far as the finger: 120 of 240
        host.touch(MotionEvent.ACTION_DOWN, 300, 600);
        host.frames(1);
        host.touch(MotionEvent.ACTION_MOVE, 60, 600);
        host.frames(1);
        // A 240 px finger move past the last page moves the panel 120.
        assertEquals(-1920 - 120, field(map, "offsetX"));
        // The pause keeps the release from counting as a fling, so the panel springs back to page
        // 4.
        Thread.sleep(400);
        host.touch(MotionEvent.ACTION_UP, 60, 600);
        host.frames(30);
        assertEquals(-1920, field(map, "offsetX"));
        // less than half a page goes back; more than half turns the page
        drag(host, 100, 300, 600, 100);
        host.frames(30);
        assertEquals(4, field(map, "currentPage"));
        drag(host, 60, 360, 600, 100);
        host.frames(30);
        assertEquals(3, field(map, "currentPage"));
        assertEquals(-1440, field(map, "offsetX"));
        // a drag that started on a level starts nothing
        drag(host, cellX(1), cellX(1) + 60, cellY(1), 100);
        assertTrue(host.screen() instanceof LevelMapScreen);
    }

    @Test
    public void aFlingTurnsOnePageAndATapMidScrollHitsTheLevelUnderIt() throws Exception {
        Host host = openMap(0, 72);
        LevelMapScreen map = (LevelMapScreen) host.screen();
        Fields.set(map, "offsetX", 0);
        map.currentPage = map.targetPage = 0;
        // With no delay the 200 px drag is a fling: the target page is set at release and reached
        // within 30 frames.
        drag(host, 400, 200, 600, 0);
        assertEquals(1, map.targetPage);
        host.frames(30);
        assertEquals(1, map.currentPage);
        assertEquals(-480, field(map, "offsetX"));
        // caught on its way from page 0, the finger is over page 1's first cell
        Fields.set(map, "offsetX", -300);
        map.currentPage = map.targetPage = 0;
        host.tap(cellX(1) - 300 + 480, cellY(1));
        assertTrue(host.screen() instanceof GameScreen);
        assertEquals(17, SaveData.currentLevel);
    }

    @Test
    public void aSubScreenRunsOnceAFrame() throws Exception {
        Host host = openMap(0, 3);
        float[] time = {0};
        Fields.set(host.screen(), "subScreen", new Entity() {
            @Override
            public void update(float dt) {
                time[0] += dt;
            }
        });
        host.frames(10);
        // The sub-screen's update runs once per frame, and each frame passes 0.016 s.
        assertEquals(10 * 0.016f, time[0], 0.001f);
    }

    @Test
    public void backArrowAndBackKeyReturnToTheMenuAndTheMapOpensOnTheLastLevel() throws Exception {
        Host host = openMap(0, 40);
        // With 40 unlocked the map opens on page 2, which holds level 40; the corner tap here is
        // the back arrow.
        assertEquals(2, field(host.screen(), "currentPage"));
        host.tap(30, 770);
        assertTrue(host.screen() instanceof MenuScreen);
        host.tap(249, MenuScreenTest.buttonY(0));
        host.back();
        assertTrue(host.screen() instanceof MenuScreen);
        host.tap(249, MenuScreenTest.buttonY(0));
        // A quick rightward fling returns to page 1, whose first row holds levels 17 to 20.
        drag(host, 100, 300, 600, 0);
        host.frames(30);
        host.tap(cellX(20), cellY(20));
        assertEquals(20, SaveData.currentLevel);
        // pause, MAIN MENU, yes
        host.back();
        host.tap(239, 415);
        host.tap(175, 512);
        assertTrue(host.screen() instanceof LevelMapScreen);
        // Coming back from the level, the map opens on page 1, the page of level 20.
        assertEquals(1, field(host.screen(), "currentPage"));
    }
}
