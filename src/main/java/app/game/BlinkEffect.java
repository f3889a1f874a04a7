/*
 * Plays a short spinning pulse of one atlas sprite centred on a point. update advances the elapsed
 * time and recomputes scale and alpha as a triangle that rises from 0.5 at the start to 1 at 0.25
 * s and falls back to 0. Rotation grows by 8 degrees on each call, not per second. draw only
 * applies those values before drawing.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public class BlinkEffect implements Effect {
    private Sprite sprite;
    private float elapsed;
    private float alpha = 0.3F;
    private float scale = 0.4F;
    private float rotation;
    private boolean repeating;

    public BlinkEffect(AtlasRegion region, float x, float y) {
        this.repeating = true;
        this.sprite = new Sprite(region);
        // Integer division halves the region size, so the sprite's corner lands half a region left
        // and below (x, y).
        this.sprite.setPosition(x - this.sprite.getRegionWidth() / 2, y - this.sprite.getRegionHeight() / 2);
        // Runs one zero-length step so the first draw uses the curve's starting values (scale and
        // alpha 0.5), not the field defaults.
        this.update(0.0F);
    }

    @Override
    public void draw(SpriteBatch batch) {
        this.sprite.setScale(this.scale);
        this.sprite.setRotation(this.rotation);
        this.sprite.draw(batch, this.alpha);
    }

    @Override
    public boolean update(float delta) {
        this.elapsed += delta;
        boolean completed = false;
        // While repeating, the pulse keeps going until elapsed passes 0.5 s; otherwise it stops
        // after 0.25 s, at its peak.
        if ((!this.repeating || !(this.elapsed > 0.5F)) && (this.repeating || !(this.elapsed > 0.25F))) {
            // For example, elapsed 0.1 gives 1 - 0.15 * 2 = 0.7, and elapsed 0.4 gives the same
            // 0.7 on the way down.
            this.scale = 1.0F - Math.abs(0.25F - this.elapsed) * 2.0F;
            this.alpha = 1.0F - Math.abs(0.25F - this.elapsed) * 2.0F;
            this.rotation += 8.0F;
        } else {
            completed = true;
        }

        return completed;
    }
}
