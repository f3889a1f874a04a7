/*
 * Chains quadratic CurvePath segments into one path measured by distance, and tags balls by
 * comparing their chain position with configured ranges. Neighbouring segments share an endpoint,
 * so the points alternate between end points and control points.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Trajectory {
    private CurvePath[] segments;
    public final float length;
    public float offset;
    int startOffset;
    private short[] ranges;
    private int boundary;
    private Sprite sprite;

    public Trajectory(int[] points, int unused, int divisor) {
        // Each segment starts 4 ints after the previous one and reads 6, so n segments need 4n + 2
        // ints; for example, 10 ints give 2 segments.
        this.segments = new CurvePath[points.length / 2 / 2];
        float total = 0.0F;

        for(int i = 0; i < this.segments.length; ++i) {
            int x0 = points[i * 4 + 0];
            int y0 = points[i * 4 + 1];
            int x1 = points[i * 4 + 2];
            int y1 = points[i * 4 + 3];
            int x2 = points[i * 4 + 4];
            int y2 = points[i * 4 + 5];
            this.segments[i] = new CurvePath(x0, y0, x1, y1, x2, y2);
            total += this.segments[i].length;
        }

        this.length = total;
        // The start offset is two fifths of the length plus 20 per save slot above 1, then divided
        // by divisor in integer arithmetic. For example, length 1000 at slot 2 with divisor 2
        // gives (400 + 20) / 2 = 210.
        this.startOffset = (int)(this.length * 2.0F / 5.0F + (SaveData.getSlot() - 1) * 20);
        this.startOffset /= divisor;
        int startX = points[0];
        int startY = points[1];
        // The marker sprite is centred on the first point.
        this.sprite = new Sprite(GameScreen.gameAtlas.findRegion(10));
        this.sprite.setPosition(startX - this.sprite.getWidth() / 2.0F, startY - this.sprite.getHeight() / 2.0F);
    }

    public void reset() {
        this.startOffset = 0;
    }

    public void pointAt(float length, float[] out) {
        for (CurvePath segment : this.segments) {
            // Subtracts each earlier segment's length, so the segment receives a distance measured
            // from its own start.
            if (length < segment.length) {
                segment.pointAt(length, out);
                return;
            }
            length -= segment.length;
        }
        // A distance past the end is clamped to the last segment's endpoint.
        this.segments[this.segments.length - 1].pointAt(this.segments[this.segments.length - 1].length, out);
    }

    public void draw(SpriteBatch batch) {
        this.sprite.draw(batch);
    }

    /**
     * ranges holds inclusive [lo, hi] pairs and must be set first; the first matching pair wins.
     * The tag is -1 for a pair index below boundary, 0 for other matches and 1 for no match. The
     * range is set only on a match.
     */
    public void evaluate(Ball ball) {
        int tag = 0;
        float pos = ball.getChainPos();
        int i = 0;

        while(true) {
            if (i >= this.ranges.length) {
                tag = 1;
                break;
            }
            if (pos >= this.ranges[i] && pos <= this.ranges[i + 1]) {
                // i / 2 is the pair index; for example, with boundary 1 only a match in the first
                // pair tags -1.
                if (i / 2 < this.boundary) {
                    tag = -1;
                }

                ball.setRange(this.ranges[i], this.ranges[i + 1]);
                break;
            }
            i += 2;
        }

        ball.setTag(tag);
    }

    public void setRanges(short[] ranges, int boundary) {
        this.ranges = ranges;
        this.boundary = boundary;
    }
}
