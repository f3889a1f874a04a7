/*
 * Timed visual: update advances it by delta and reports completion; draw renders it.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface Effect {
    public boolean update(float delta);

    public void draw(SpriteBatch batch);
}
