/*
 * Plays a nine-frame strip from the atlas region "blast", centered on the given point, showing one
 * frame per 0.1 s.
 */
package app.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.ui.Assets;

public class BlastEffect implements Effect {

	private TextureRegion frame;

	private int blastX;

	private int blastY;

	private float x;

	private float y;

	private float time;

	public BlastEffect(float x, float y) {
		AtlasRegion region = Assets.getAtlas().findRegion("blast");
		Texture texture = region.getTexture();
		blastX = region.getRegionX();
		blastY = region.getRegionY();
		// Each frame is one ninth of the region's width.
		int iw = region.getRegionWidth() / 9;
		int ih = region.getRegionHeight();
		frame = new TextureRegion(texture, blastX, blastY, iw, ih);
		int hw = iw / 2;
		int hh = ih / 2;
		this.x = x - hw;
		this.y = y - hh;
	}

	@Override
	public void draw(SpriteBatch spriteBatch) {
		spriteBatch.draw(frame, x, y);
	}

	@Override
	public boolean update(float delta) {
		this.time += delta;
		// The frame index is elapsed time / 0.1, so 0.35 s shows frame 3. The method returns true
		// once 0.9 s have passed.
		int it = (int) (this.time / .1f);
		if (it >= 9) {
			return true;
		} else {
			int width = frame.getRegionWidth();
			int height = frame.getRegionHeight();
			frame.setRegion(width * it + blastX, blastY, width, height);
			return false;
		}
	}

}
