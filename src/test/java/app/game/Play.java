/*
 * Test helper that puts a level on screen and reads the level screen's private state. start
 * creates a Host, stores the slot and level in SaveData, then has the application listener start
 * the level and runs one frame so host.screen() is the level screen. playing adds untilPlaying and
 * 20 more frames. touch and tap map points onto the host's 480 x 800, y-down screen. The other
 * accessors read named fields by reflection from the current screen, so a level screen must be
 * showing.
 */
package app.game;

import com.badlogic.gdx.Gdx;

import java.util.List;

import game.ui.Game;
import host.Fields;
import host.Host;

/** Starts levels on the host and touches the game screen at map points (360 x 580, y up). */
final class Play {
    /**
     * 800 * 580 / 750 is about 618.67, so y * 800 / VIEW_HEIGHT equals y * 750 / 580: map y 0
     * lands at screen y 800 and map y 580 at screen y 50, leaving the top 50 px outside the map.
     */
    private static final float VIEW_HEIGHT = 800 * 580 / 750f;

    static Host start(int slot, int level) throws Exception {
        Host host = new Host();
        SaveData.setSlot(slot);
        SaveData.selectedLevel = level;
        ((Game) Gdx.app.getApplicationListener()).startLevel();
        host.frames(1);
        return host;
    }

    static GameScreen game(Host host) {
        return (GameScreen) host.screen();
    }

    static int state(Host host) throws Exception {
        return (Integer) Fields.get(host.screen(), "state");
    }

    /** Plays on until play begins (state 3). */
    static void untilPlaying(Host host) throws Exception {
        // At most 100 rounds of 10 frames; if state 3 never comes the loop just ends, and the
        // caller's own checks must catch it.
        for (int i = 0; i < 100 && state(host) != 3; i++) {
            host.frames(10);
        }
    }

    /** Starts a level and plays on until shots may be fired. */
    static Host playing(int slot, int level) throws Exception {
        Host host = start(slot, level);
        untilPlaying(host);
        host.frames(20);
        return host;
    }

    /** Plays on until a panel shows. */
    static void untilMenu(Host host) throws Exception {
        // Capped at 3000 frames; returns quietly if no panel shows.
        for (int i = 0; i < 300 && menu(host) == null; i++) {
            host.frames(10);
        }
    }

    static void touch(Host host, int action, float x, float y) {
        // For example, map point (180, 290) becomes host point (240, 800 - 375) = (240, 425).
        host.touch(action, x * 480 / 360, 800 - y * 800 / VIEW_HEIGHT);
    }

    static void tap(Host host, float x, float y) throws Exception {
        host.tap(x * 480 / 360, 800 - y * 800 / VIEW_HEIGHT);
    }

    static BallChain[] chains(Host host) throws Exception {
        return (BallChain[]) Fields.get(host.screen(), "chains");
    }

    @SuppressWarnings("unchecked")
    static List<Ball> balls(BallChain chain) throws Exception {
        return (List<Ball>) Fields.get(chain, "balls");
    }

    static Ball2 launcher(Host host) throws Exception {
        return (Ball2) Fields.get(host.screen(), "ball");
    }

    static ScoreBoard score(Host host) throws Exception {
        return (ScoreBoard) Fields.get(host.screen(), "scoreBoard");
    }

    static Menu menu(Host host) throws Exception {
        return (Menu) Fields.get(host.screen(), "menu");
    }
}
