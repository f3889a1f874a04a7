/*
 * Holds a region and a position fixed at construction. draw issues one SpriteBatch draw at that
 * position at the region's own size, so the caller must already have begun the batch.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A level decoration drawn with its lower-left corner at x, y.
 */
public class Part {
    private final TextureRegion region;
    private final float x;
    private final float y;

    public Part(TextureRegion region, float x, float y) {
        this.region = region;
        this.x = x;
        this.y = y;
    }

    public void draw(SpriteBatch batch) {
        batch.draw(region, x, y);
    }
}
