/*
 * Plays GameScreen levels through the Android host and checks the results by reading named fields
 * through Fields, mostly after handing the game taps and frames. Play starts a level or advances
 * it, and returns its chains, launcher, score and menu. The static helpers here rig a lane's balls
 * so that a shot has a known outcome. Each test builds a fresh Host, so the activity and game
 * start anew. The frame counts passed to host.frames leave time for shots to fly and effects to
 * finish.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import game.ui.BallGrid;
import game.ui.LevelMapScreen;
import host.Fields;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * Returns the named field of the current screen cast to a list, such as shots, items or
     * particles.
     */
    static List<?> list(Host host, String name) throws Exception {
        return (List<?>) Fields.get(host.screen(), name);
    }

    @Test
    public void eachLevelLoadsItsLanesPartsLauncherMissileAndCollapseArea() throws Exception {
        // Level 1 has one lane about 1398 long, no parts, a launcher path of two ints, and neither
        // a missile nor a collapse area.
        Host host = Play.start(0, 1);
        GameScreen game = Play.game(host);
        assertEquals(1, Play.chains(host).length);
        assertEquals(1398, ((Trajectory[]) Fields.get(game, "lanes"))[0].length, 1);
        assertEquals(0, ((Part[]) Fields.get(game, "parts")).length);
        assertEquals(2, ((int[]) Fields.get(Play.launcher(host), "path")).length);
        assertNull(Fields.get(game, "missile"));
        assertNull(Fields.get(game, "collapseArea"));

        host = Play.start(0, 2);
        game = Play.game(host);
        // one part under the chains, one between their back and front passes, one above
        assertEquals(3, ((Part[]) Fields.get(game, "parts")).length);
        // partStart and partEnd are indexes into parts that mark where the three layers split.
        assertEquals(1, Fields.get(game, "partStart"));
        assertEquals(2, Fields.get(game, "partEnd"));
        assertEquals(6, ((int[]) Fields.get(Play.launcher(host), "path")).length);

        host = Play.start(0, 3);
        game = Play.game(host);
        assertEquals(2, Play.chains(host).length);
        // Level 3's launcher mode is 1; the launcher-movement test shows it sliding along a
        // segment.
        assertEquals(1, Fields.get(Play.launcher(host), "mode"));
        HomingMissile missile = (HomingMissile) Fields.get(game, "missile");
        assertEquals(180, missile.getX());
        assertEquals(120, missile.getY());
        BallGrid area = (BallGrid) Fields.get(game, "collapseArea");
        // The collapse area is read as left 220, top 190, width 110 and height 60. The shot test
        // below grows it by 16.
        assertEquals(220, area.left, 0);
        assertEquals(190, area.top, 0);
        assertEquals(110, area.width, 0);
        assertEquals(60, area.height, 0);

        // later levels repeat the layouts, each on its own background
        host = Play.start(0, 72);
        // Level 72 has two lanes like level 3, and the level field keeps 72.
        assertEquals(2, Play.chains(host).length);
        assertEquals(72, Fields.get(host.screen(), "level"));
    }

    @Test
    public void theIntroFlickersAlongEachLaneThenTheChainsRollInAndPlayBegins() throws Exception {
        Host host = Play.start(0, 3);
        GameScreen game = Play.game(host);
        assertEquals("level 3", Fields.get(game, "label"));
        // After 5 frames the state is 1 and the first particle is a BlinkEffect.
        host.frames(5);
        assertEquals(1, Play.state(host));
        assertTrue(list(host, "particles").get(0) instanceof BlinkEffect);
        // Waits at most 250 frames, in steps of 5, for state 1 to end; the assert that follows
        // fails if it never does.
        for (int i = 0; i < 50 && Play.state(host) == 1; i++) {
            host.frames(5);
        }
        assertEquals(2, Play.state(host));
        // In state 2 the second chain already holds balls, so both lanes fill during the roll-in.
        assertTrue(Play.chains(host)[1].size() > 0);
        Play.untilPlaying(host);
        assertEquals(3, Play.state(host));
        // Once play starts, the level label is cleared and the launcher becomes active.
        assertNull(Fields.get(game, "label"));
        assertTrue((Boolean) Fields.get(Play.launcher(host), "active"));
        // each head stands at the roll-in goal: 800 + level * 2.5 (under 4/7 of the lane), less 160
        // for two lanes
        float goal = 800 + 3 * 2.5f - 160;
        for (BallChain chain : Play.chains(host)) {
            // For level 3 the goal is 800 + 7.5 - 160 = 647.5, and each chain's maxLength must lie
            // within 8 of it.
            assertEquals(goal, chain.maxLength(), 8);
        }
    }

    @Test
    public void aimingFollowsTheTouchAndReleaseFiresAtMostEveryQuarterSecond() throws Exception {
        Host host = Play.playing(0, 1);
        Ball2 launcher = Play.launcher(host);
        // With the launcher at (180, 280), a touch level with it at x 300 reads as 90 degrees. A
        // touch at the same x but 170 further along y reads as 180.
        Play.touch(host, MotionEvent.ACTION_DOWN, 300, 280);
        host.frames(1);
        assertEquals(90, (Float) Fields.get(launcher, "angle"), 0.5f);
        Play.touch(host, MotionEvent.ACTION_MOVE, 180, 450);
        host.frames(1);
        assertEquals(180, (Float) Fields.get(launcher, "angle"), 0.5f);
        // Release fires one shot at the launcher's x that is already past its y, because it moves
        // during the release frame.
        Play.touch(host, MotionEvent.ACTION_UP, 180, 450);
        host.frames(1);
        assertEquals(1, list(host, "shots").size());
        Ball shot = (Ball) list(host, "shots").get(0);
        assertEquals(180, shot.getX(), 1);
        assertTrue(shot.getY() > 280);
        // a frame moves it 540 x 0.016 steps at its velocity of 4
        float y = shot.getY();
        host.frames(1);
        // 4 x 540 x 0.016 = 34.56 per frame, checked within 0.01.
        assertEquals(4 * 540 * 0.016f, shot.getY() - y, 0.01f);
        // Only about four 16 ms frames have passed since the first shot, under a quarter second,
        // so this tap does not fire and turnCount stays 1.
        Play.tap(host, 100, 450);
        assertEquals(1, Play.game(host).turnCount);
        // Fifteen more frames take the gap past 250 ms, so the next tap fires and turnCount
        // becomes 2.
        host.frames(15);
        Play.tap(host, 100, 450);
        assertEquals(2, Play.game(host).turnCount);
    }

    @Test
    public void aTapOnTheLauncherSwapsTheShotWithTheReserveColour() throws Exception {
        Host host = Play.playing(0, 1);
        Ball2 launcher = Play.launcher(host);
        // With shot colour 1 and reserve 3, a tap on the launcher itself at (180, 280) swaps the
        // two and fires nothing.
        launcher.setColor((byte) 1);
        launcher.setColorIndex((byte) 3);
        Play.tap(host, 180, 280);
        assertEquals(3, launcher.getColor());
        assertEquals(1, launcher.getColorIndex());
        assertEquals(0, list(host, "shots").size());
    }

    @Test
    public void theLauncherMovesToATouchedPointOrSlidesAlongItsSegment() throws Exception {
        Host host = Play.start(0, 2);
        Play.untilPlaying(host);
        Ball2 launcher = Play.launcher(host);
        // On level 2 the launcher starts at x 110, and after a tap at (250, 250) it reaches that
        // exact point within 20 frames.
        assertEquals(110, launcher.getX(), 0);
        Play.tap(host, 250, 250);
        host.frames(20);
        assertEquals(250, launcher.getX(), 0);
        assertEquals(250, launcher.getY(), 0);

        host = Play.start(0, 3);
        Play.untilPlaying(host);
        launcher = Play.launcher(host);
        // Level 3's launcher slides: a touch at x 200 takes it there, and a drag toward (400, 300)
        // stops it at the segment's end, (320, 60).
        Play.touch(host, MotionEvent.ACTION_DOWN, 200, 150);
        host.frames(1);
        assertEquals(200, launcher.getX(), 0.5f);
        Play.touch(host, MotionEvent.ACTION_MOVE, 400, 300);
        host.frames(1);
        // past the segment's end the launcher stops at it
        assertEquals(320, launcher.getX(), 0);
        assertEquals(60, launcher.getY(), 0);
    }

    /** Sets the types of the front balls of the first chain, last type at the front. */
    static List<Ball> front(Host host, int... types) throws Exception {
        List<Ball> balls = Play.balls(Play.chains(host)[0]);
        // The front is the tail of the list, so the last type given lands on the ball at the
        // highest index. The helper returns a copy, so later chain changes do not shift the
        // indexes the tests use.
        List<Ball> front = balls.subList(balls.size() - types.length, balls.size());
        for (int i = 0; i < types.length; i++) {
            front.get(i).setType((byte) types[i]);
        }
        return new java.util.ArrayList<>(front);
    }

    /** Fires a ball of the type between two balls. */
    static void shootBetween(Host host, int type, Ball a, Ball b) throws Exception {
        Play.launcher(host).setColor((byte) type);
        // The tap aims at the midpoint of the two balls, so the shot lands between them.
        Play.tap(host, (a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2);
    }

    @Test
    public void threeOfAColourVanishAsDebrisWithPointsAndACombo() throws Exception {
        Host host = Play.playing(0, 1);
        int size = Play.chains(host)[0].size();
        List<Ball> front = front(host, 1, 4, 4, 2, 0, 3, 3, 1);
        // From back to front the types are 1 4 4 2 0 3 3 1, so a 3 fired between the two 3s makes
        // three. That gives 30 points and three Debris items.
        shootBetween(host, 3, front.get(5), front.get(6));
        host.frames(40);
        ScoreBoard score = Play.score(host);
        assertEquals(30, score.points);
        assertEquals(3, list(host, "items").size());
        assertTrue(list(host, "items").get(0) instanceof Debris);
        assertFalse(((List<?>) Fields.get(score, "effects")).isEmpty());
        // A 4 fired between the two 4s makes a second three of a kind.
        shootBetween(host, 4, front.get(1), front.get(2));
        host.frames(40);
        // within the window the second hit scores 30 and a combo bonus of 20
        assertEquals(80, score.points);
        assertEquals(2, score.maxCombo);
        int left = 0;
        for (BallChain chain = Play.chains(host)[0]; chain != null; chain = chain.next) {
            left += chain.size();
        }
        // Two shots added and six balls removed leave size - 4, counted over every piece of the
        // broken chain through next.
        assertEquals(size - 4, left);
    }

    @Test
    public void aBrokenChainWhoseEndsMatchPullsBackAndRejoins() throws Exception {
        Host host = Play.playing(0, 1);
        List<Ball> front = front(host, 3, 0, 0, 2, 2, 0, 4);
        // The front types are 3 0 0 2 2 0 4, so a 2 fired between the 2s clears all three. That
        // splits the chain between "3 0 0" and "0 4", and chain.next is set.
        shootBetween(host, 2, front.get(3), front.get(4));
        host.frames(20);
        BallChain chain = Play.chains(host)[0];
        assertNotNull(chain.next);
        // Index 6 is the 4 at the very front. If its chain position drops by more than 64, the
        // front piece ran back.
        float head = front.get(6).getChainPos();
        float least = head;
        for (int i = 0; i < 100; i++) {
            host.frames(1);
            least = Math.min(least, front.get(6).getChainPos());
        }
        assertTrue(least < head - 64);
        // the front part ran back, joined, and its 0 met the two behind: they went too
        assertEquals(30 + 30 + 20, Play.score(host).points);
        assertEquals(2, Play.score(host).maxCombo);
    }

    /** Keeps the types of the first lane's front balls, lays them from offset and empties the rest. */
    static void leave(Host host, float offset, int... types) throws Exception {
        // Every piece reached through next is emptied, so only the listed balls remain on the
        // board.
        for (BallChain lane : Play.chains(host)) {
            for (BallChain chain = lane; chain != null; chain = chain.next) {
                Play.balls(chain).clear();
            }
        }
        for (int type : types) {
            Play.balls(Play.chains(host)[0]).add(new Ball((byte) type));
        }
        Play.chains(host)[0].setOffset(offset);
    }

    static void reachGoal(Host host) throws Exception {
        ScoreBoard score = Play.score(host);
        // Points are set to the score's target, so the level's goal counts as met.
        score.points = (Integer) Fields.get(score, "target");
    }

    @Test
    public void nearTheEndTheLauncherOffersOnlyColoursStillOnTheBoard() throws Exception {
        Host host = Play.playing(0, 1);
        reachGoal(host);
        // Only types 3 and 4 remain, so after the shot both the colour and the reserve must come
        // from those, not the 0 and 1 set here.
        leave(host, 600, 3, 3, 4, 3, 3);
        Ball2 launcher = Play.launcher(host);
        launcher.setColor((byte) 0);
        launcher.setColorIndex((byte) 1);
        host.frames(2);
        Play.tap(host, 20, 400);
        assertTrue(launcher.getColor() == 3 || launcher.getColor() == 4);
        assertTrue(launcher.getColorIndex() == 3 || launcher.getColorIndex() == 4);
    }

    @Test
    public void shotsIntoTheCollapseAreaTurnToDebris() throws Exception {
        Host host = Play.playing(0, 3);
        int[] sizes = {Play.chains(host)[0].size(), Play.chains(host)[1].size()};
        // On level 3 a shot toward (320, 100) hits the collapse area. It becomes one Debris item,
        // and the second chain keeps its size.
        Play.tap(host, 320, 100);
        host.frames(10);
        assertEquals(1, list(host, "items").size());
        assertEquals(sizes[1], Play.chains(host)[1].size());
        // the zone is the area grown by 16 across its edges, without the corner squares
        GameScreen game = Play.game(host);
        // The area spans x 220 to 330 and y 190 to 250, so the zone reaches x 204 to 346 and y 174
        // to 266. (275, 175) is 1 inside the top edge and (275, 173) is 1 outside it. (210, 180)
        // and (340, 260) sit in corner squares.
        float[][] debris = {{275, 175}, {275, 265}, {205, 220}, {345, 220}};
        float[][] not = {{210, 180}, {340, 260}, {275, 173}};
        for (float[] point : debris) {
            Ball ball = new Ball((byte) 0);
            ball.setPosition(point[0], point[1]);
            assertTrue(game.hitBall(ball));
        }
        for (float[] point : not) {
            Ball ball = new Ball((byte) 0);
            ball.setPosition(point[0], point[1]);
            // leave(host, -999) empties the lanes before each check, so no chain ball can be the
            // thing hit.
            leave(host, -999);
            assertFalse(game.hitBall(ball));
        }
    }

    @Test
    public void tunnelBallsAreHiddenAndBridgeBallsGoBeneathTheBridge() throws Exception {
        Host host = Play.start(0, 2);
        Play.untilPlaying(host);
        BallChain chain = Play.chains(host)[0];
        // Moving the chain 300 further spreads its balls over the tunnel, the bridge and the open
        // lane, and each of these must be seen at least once.
        chain.setOffset(chain.getOffset() + 300);
        host.frames(1);
        short[] ranges = (short[]) Fields.get(((Trajectory[]) Fields.get(host.screen(), "lanes"))[0], "ranges");
        int[] seen = new int[3];
        for (Ball ball : Play.balls(chain)) {
            float at = ball.getChainPos();
            // The tag is -1 inside ranges[0] to ranges[1], 0 inside ranges[2] to ranges[3], and 1
            // elsewhere; both ranges include their ends.
            int tag = at >= ranges[0] && at <= ranges[1] ? -1 : at >= ranges[2] && at <= ranges[3] ? 0 : 1;
            assertEquals(tag, ball.getTag());
            seen[tag + 1]++;
        }
        assertTrue(seen[0] > 0 && seen[1] > 0 && seen[2] > 0);
        // a shot at a ball deep in the tunnel passes under it
        for (Ball ball : Play.balls(chain)) {
            // Staying 64 in from both ends keeps the chosen ball well inside the tunnel range.
            if (ball.getChainPos() > ranges[0] + 64 && ball.getChainPos() < ranges[1] - 64) {
                Ball shot = new Ball((byte) 0);
                shot.setPosition(ball.getX(), ball.getY());
                assertFalse(Play.game(host).hitBall(shot));
                break;
            }
        }
    }

    @Test
    public void theMissilePatrolsStrikesTheLauncherAndExplodesAfterFourHits() throws Exception {
        Host host = Play.start(0, 3);
        Play.untilPlaying(host);
        GameScreen game = Play.game(host);
        HomingMissile missile = (HomingMissile) Fields.get(game, "missile");
        Ball2 launcher = Play.launcher(host);
        boolean moved = false;
        boolean struck = false;
        // Allows up to 3000 frames for the missile to move and for a strike to set the launcher's
        // paused flag.
        for (int i = 0; i < 3000 && !(moved && struck); i++) {
            int x = missile.getX();
            host.frames(1);
            moved |= missile.getX() != x;
            struck |= (Boolean) Fields.get(launcher, "paused");
        }
        assertTrue(moved && struck);
        // the launcher spins for about a second, then shoots again
        int spin = 0;
        // paused must clear within 100 frames, which is 1.6 s at 16 ms.
        while ((Boolean) Fields.get(launcher, "paused") && spin++ < 100) {
            host.frames(1);
        }
        assertTrue(spin < 100);
        for (int i = 0; i < 40 && !missile.isDead(); i++) {
            // Taps at the missile's x and y 100 while it is left of x 260, every 30 frames, for up
            // to 40 tries.
            if (missile.getX() < 260) {
                Play.tap(host, missile.getX(), 100);
            }
            host.frames(30);
        }
        assertTrue(missile.isDead());
        // After the hits health is 0. 60 frames later a BlastEffect shows, and within 150 more the
        // missile field is cleared.
        assertEquals(0, Fields.get(missile, "health"));
        host.frames(60);
        assertTrue(list(host, "particles").stream().anyMatch(p -> p instanceof BlastEffect));
        host.frames(150);
        assertNull(Fields.get(game, "missile"));
    }

    @Test
    public void aChainPastItsEndFailsTheLevelAndTryAgainReloadsIt() throws Exception {
        Host host = Play.start(2, 1);
        Play.untilPlaying(host);
        Play.untilMenu(host);
        assertTrue((Boolean) Fields.get(host.screen(), "failed"));
        assertTrue((Boolean) Fields.get(Play.launcher(host), "paused"));
        // The chain has run past the end: its offset exceeds 1398 + 32 = 1430.
        assertTrue(Play.chains(host)[0].getOffset() > 1398 + 32);
        // Panel 13 is the game-over panel. Tapping (179, 255) on it removes the panel and restarts
        // level 1 in state 1.
        assertEquals(13, Play.menu(host).getId());
        Play.tap(host, 179, 255);
        assertNull(Play.menu(host));
        assertEquals(1, Play.state(host));
        assertEquals(1, Fields.get(host.screen(), "level"));
    }

    @Test
    public void reachingTheGoalAndClearingEveryBallCompletesTheLevelAndSavesIt() throws Exception {
        Host host = Play.playing(0, 4);
        // The running score saved for the slot before this level.
        int before = SaveData.getScore();
        reachGoal(host);
        int points = Play.score(host).points;
        // Two 2s are left at offset 600, and a third fired between them clears the board with the
        // goal already met.
        leave(host, 600, 2, 2);
        host.frames(2);
        List<Ball> balls = Play.balls(Play.chains(host)[0]);
        shootBetween(host, 2, balls.get(0), balls.get(1));
        host.frames(30);
        assertTrue((Boolean) Fields.get(host.screen(), "levelComplete"));
        assertTrue(list(host, "particles").stream().anyMatch(p -> p instanceof BlastEffect));
        Play.untilMenu(host);
        assertTrue(Play.menu(host) instanceof CounterBar);
        // 30 for the match, 100 for each blast along the rest of the lane
        int total = Play.score(host).points;
        // Scoring more than 1030 over the goal points means more than ten blasts scored.
        assertTrue(total > points + 30 + 1000);
        // Keys use slot 0, so the level's total is stored under "0best4".
        assertEquals(total, host.prefs().getInt("0best4", 0));
        // the running score goes on from the saved one with all that this level scored
        assertEquals(before + total - points, host.prefs().getInt("0score", 0));
        // The unlock mark rises from the default 3 to 5.
        assertEquals(5, host.prefs().getInt("0unlock", 0));
        assertTrue(host.prefs().contains("0star4"));
        // next goes on
        Play.tap(host, 226, 172);
        assertEquals(5, Fields.get(host.screen(), "level"));
        assertEquals(1, Play.state(host));

        // at level 72, again replays and quit returns to the map
        host = Play.start(1, 72);
        // Level 72 is played twice: the first pass taps again at (131, 172) and replays, and the
        // second taps (226, 172), which returns to the map at the last level.
        for (int time = 0; time < 2; time++) {
            Play.untilPlaying(host);
            host.frames(20);
            // Clearing the missile field stops it from striking the launcher while the rigged shot
            // is made.
            Fields.set(host.screen(), "missile", null);
            reachGoal(host);
            leave(host, 600, 1, 1);
            host.frames(2);
            balls = Play.balls(Play.chains(host)[0]);
            shootBetween(host, 1, balls.get(0), balls.get(1));
            Play.untilMenu(host);
            assertEquals(72, Fields.get(host.screen(), "level"));
            // again, then quit
            Play.tap(host, time == 0 ? 131 : 226, 172);
            assertEquals(time == 0, host.screen() instanceof GameScreen && Play.state(host) == 1);
        }
        assertTrue(host.screen() instanceof LevelMapScreen);
    }
}
