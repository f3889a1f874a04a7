/*
 * Checks the game's rule classes directly rather than through touches. Setup starts slot 0, level
 * 1, so assets are loaded and the screen's ScoreBoard, launcher and flash arrows exist. The
 * helpers build a straight lane and fill a BallChain's private ball list by reflection, placing
 * the balls with a zero advance. Tests that change SaveData's slot leave it set for the rest of
 * that test.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.NumberUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.Fields;
import host.Host;

/** The rules that playing rests on, on a level screen's loaded assets. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = Play.start(0, 1);
    }

    static Trajectory straightLane() {
        // Points are x, y pairs (0, 100), (200, 100), (400, 100): a lane 400 long along y 100,
        // starting at x 0.
        return new Trajectory(new int[] {0, 100, 200, 100, 400, 100}, 1, 1);
    }

    static BallChain chain(Trajectory lane, float offset, int... types) throws Exception {
        BallChain chain = new BallChain(lane, offset);
        for (int type : types) {
            Play.balls(chain).add(new Ball((byte) type));
        }
        // Advancing by zero lays the added balls out along the lane without moving the chain; the
        // tests below rely on them sitting 32 apart from the offset, so with offset 0 ball index 2
        // is at x 64.
        chain.advanceChain(null, 0);
        return chain;
    }

    static List<Integer> types(BallChain chain) throws Exception {
        List<Integer> types = new ArrayList<>();
        for (Ball ball : Play.balls(chain)) {
            types.add((int) ball.getType());
        }
        return types;
    }

    @Test
    public void curvesAndLanesMeasureAndPlaceByDistance() {
        float[] point = new float[3];
        CurvePath line = new CurvePath(0, 0, 7, 14, 30, 60);
        // The control point (7, 14) lies on the line to (30, 60), so the curve is straight: its
        // length is sqrt(4500), about 67.08, and its middle is (15, 30).
        assertEquals(Math.sqrt(30 * 30 + 60 * 60), line.length, 0.001);
        line.pointAt(line.length / 2, point);
        assertEquals(15, point[0], 0.001);
        assertEquals(30, point[1], 0.001);
        // a symmetric arch: its middle is at its top, heading level
        CurvePath arch = new CurvePath(0, 0, 50, 100, 100, 0);
        // The arch is x = 100t, y = 200t(1 - t); summing 10000 chords gives a reference length
        // good to 0.01, and t = 0.5 gives the top, (50, 50).
        double sampled = 0;
        for (int i = 0; i < 10000; i++) {
            double t0 = i / 10000.0;
            double t1 = (i + 1) / 10000.0;
            sampled += Math.hypot(100 * (t1 - t0), 200 * (t1 * (1 - t1) - t0 * (1 - t0)));
        }
        assertEquals(sampled, arch.length, 0.01);
        arch.pointAt(arch.length / 2, point);
        assertEquals(50, point[0], 0.01);
        assertEquals(50, point[1], 0.01);
        assertEquals(0, point[2], 0.001);
        // a lane adds its segments and holds its end past it
        Trajectory lane = new Trajectory(new int[] {0, 0, 0, 50, 0, 100, 50, 100, 100, 100}, 1, 1);
        // Four segments of 50 each run from (0, 0) up to (0, 100), then across to (100, 100);
        // distance 150 is 50 along the level part, at (50, 100).
        assertEquals(200, lane.length, 0.001);
        lane.pointAt(150, point);
        assertEquals(50, point[0], 0.001);
        assertEquals(100, point[1], 0.001);
        lane.pointAt(500, point);
        assertEquals(100, point[0], 0.001);
    }

    @Test
    public void lanesTagBallsInTunnelsAndUnderBridges() {
        Trajectory lane = straightLane();
        // Two ranges, 100 to 200 and 300 to 350: position 150, in the first, is tagged -1; 320, in
        // the second, is tagged 0; and 250, outside both, is tagged 1.
        lane.setRanges(new short[] {100, 200, 300, 350}, 1);
        float[] at = {150, 320, 250};
        int[] tags = {-1, 0, 1};
        for (int i = 0; i < at.length; i++) {
            Ball ball = new Ball((byte) 0);
            ball.setChainPos(at[i]);
            lane.evaluate(ball);
            assertEquals(tags[i], ball.getTag());
        }
    }

    @Test
    public void onlyARunOfThreeAroundANewBallIsTakenAndTheRestSplitsOff() throws Exception {
        Trajectory lane = straightLane();
        lane.setRanges(new short[0], 0);
        ScoreBoard score = Play.score(host);
        List<Debris> debris = new ArrayList<>();
        // an old run of three alone is kept
        BallChain chain = chain(lane, 0, 1, 2, 2, 2, 3, 4, 4, 0);
        assertFalse(chain.collectMatches(debris, score));
        // a new ball making two stays too
        Play.balls(chain).get(6).setKind(1);
        assertFalse(chain.collectMatches(debris, score));
        Play.balls(chain).get(2).setKind(1);
        // Marking a ball inside the three 2s takes all three as debris. The head keeps [1], and
        // the tail [3, 4, 4, 0] becomes chain.next; its offset, 128, is where its first ball
        // (index 4) already stood at 32 apart.
        assertTrue(chain.collectMatches(debris, score));
        assertEquals(3, debris.size());
        assertEquals(List.of(1), types(chain));
        assertEquals(List.of(3, 4, 4, 0), types(chain.next));
        assertEquals(4 * 32, chain.next.getOffset(), 0.01);
        // a run at the back moves the rest up instead
        chain = chain(lane, 0, 2, 2, 2, 3);
        Play.balls(chain).get(0).setKind(1);
        assertTrue(chain.collectMatches(debris, score));
        assertEquals(List.of(3), types(chain));
        assertNull(chain.next);
        // With the run at index 0 nothing is left in front of it, so nothing splits: the chain's
        // own offset jumps to 96, the old place of the 3.
        assertEquals(3 * 32, chain.getOffset(), 0.01);
    }

    @Test
    public void aShotGoesInOnTheSideOfTheBallItIsNearer() throws Exception {
        Trajectory lane = straightLane();
        lane.setRanges(new short[0], 0);
        BallChain chain = chain(lane, 0, 1, 2, 3, 4);
        // ball 2 sits at x 64 on y 100
        Ball shot = new Ball((byte) 0);
        // Ball 2 is at x 64, so x 74 is past it and the shot goes in after it. Then x -20 is
        // before the first ball at x 0, so the shot goes in at the front. (200, 200) is too far
        // from every ball and is refused.
        shot.setPosition(74, 120);
        assertTrue(chain.tryInsert(shot));
        assertEquals(List.of(1, 2, 3, 0, 4), types(chain));
        shot.setPosition(-20, 110);
        assertTrue(chain.tryInsert(shot));
        assertEquals(List.of(0, 1, 2, 3, 0, 4), types(chain));
        shot.setPosition(200, 200);
        assertFalse(chain.tryInsert(shot));
    }

    @Test
    public void theEndArrowFadesInOnlyWhileAChainIsWithin240OfTheEnd() throws Exception {
        FlashArrow arrow = ((FlashArrow[]) Fields.get(host.screen(), "flashArrows"))[0];
        float[] alpha = {-1};
        // Captures the alpha of the first vertex: in SpriteBatch's vertex layout the packed colour
        // follows x and y, and its top byte is alpha.
        SpriteBatch batch = new SpriteBatch() {
            @Override
            public void draw(Texture texture, float[] vertices, int offset, int count) {
                alpha[0] = (NumberUtils.floatToIntColor(vertices[offset + 2]) >>> 24) / 255f;
            }
        };
        // A chain 300 from the end leaves the arrow invisible, and 45 calls at 100 bring it to
        // full. One call back at 300 lowers it by only 0.4 / 18, about 0.022, so it fades out over
        // many frames.
        arrow.render(batch, 300);
        assertEquals(0, alpha[0], 0.01f);
        for (int frame = 0; frame < 45; frame++) {
            arrow.render(batch, 100);
        }
        assertEquals(1, alpha[0], 0.01f);
        arrow.render(batch, 300);
        assertEquals(1 - 0.4f / 18, alpha[0], 0.01f);
    }

    @Test
    public void theMissileTakesFourHitsIgnoringThoseWhileItFlashes() throws Exception {
        HomingMissile missile = new HomingMissile(Play.launcher(host));
        missile.setPath(100, 300, 260, 300);
        SpriteBatch batch = new SpriteBatch();
        // Each round lands one hit, and a second try straight after is ignored while the missile
        // flashes. The 25 draw calls let the flashing end. Only the fourth counted hit kills the
        // missile, and a dead missile takes no more hits.
        assertFalse(missile.tryHit(180, 360));
        for (int hit = 1; hit <= 4; hit++) {
            assertTrue(missile.tryHit(190, 310));
            assertFalse(missile.tryHit(180, 300));
            assertEquals(hit == 4, missile.isDead());
            batch.begin();
            for (int frame = 0; frame < 25; frame++) {
                missile.draw(batch);
            }
            batch.end();
        }
        assertFalse(missile.tryHit(180, 300));
    }

    @Test
    public void theGoalGrowsWithLevelAndSlotAndMissileLevelsNeed2000() throws Exception {
        ScoreBoard score = Play.score(host);
        // Rows are {slot, level, target}. At level 10 each slot adds 600 (4100, 4700, 5300).
        // setSlot persists, so the last row still runs on slot 1.
        int[][] cases = {{1, 10, 4700}, {0, 10, 4100}, {2, 10, 5300}, {1, 4, 3797}};
        for (int[] c : cases) {
            SaveData.setSlot(c[0]);
            score.setLevel(c[1]);
            assertEquals(c[2], Fields.get(score, "target"));
        }
        // After setMaxScore the goal is 2000 points, reached at exactly 2000 but not at 1999.
        score.setMaxScore();
        score.points = 1999;
        assertFalse(score.isGoalReached());
        score.points = 2000;
        assertTrue(score.isGoalReached());
    }

    @Test
    public void starsRateHitsPerShotCombosBallsPerHitAndPoints() throws Exception {
        ScoreBoard score = Play.score(host);
        // Ten shots, ten hits, 30 balls and 300 points hold every other measure fixed, so the star
        // count here depends on comboHits alone.
        Play.game(host).turnCount = 10;
        // combo hits out of 10 hits of three balls for 300 points: 3, 5, 6 and 8 give 0 to 3 stars
        int[] comboHits = {3, 5, 6, 8};
        for (int stars = 0; stars < 4; stars++) {
            Fields.set(score, "hitCount", 10);
            Fields.set(score, "totalHits", 30);
            Fields.set(score, "comboHits", comboHits[stars]);
            score.points = 300;
            assertEquals(stars, score.getRating());
        }
    }

    @Test
    public void aComboGrowsOnlyWithinTheWindowOfTheSlot() throws Exception {
        SaveData.setSlot(2);
        // A fresh board, with no hits counted, made after switching to slot 2.
        ScoreBoard score = new ScoreBoard(Play.game(host));
        score.update(1);
        score.onHit(0, 3, 100, 100);
        // update takes elapsed seconds: 2.7 s between the first two hits is inside the window, so
        // they form a combo.
        score.update(2.7f);
        score.onHit(0, 3, 100, 100);
        assertEquals(2, score.maxCombo);
        // the third slot's window is 2.8 s
        score.update(2.9f);
        // 2.9 s is past 2.8, so the third hit starts over and the best combo stays 2.
        score.onHit(0, 4, 100, 100);
        assertEquals(2, score.maxCombo);
        // The sum reads as 10 points a ball for hits of 3, 3 and 4 balls, plus 20 for the single
        // combo.
        assertEquals(30 + 30 + 20 + 40, score.points);
    }
}
