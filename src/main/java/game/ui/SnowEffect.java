/*
 * Simulates and draws falling snow, keeping six floats per flake in one flat array: x, y, x speed,
 * y speed, angle and rotation speed. An x below -100 marks a flake inactive; update gives each
 * inactive flake a one-in-three chance per call to respawn above the top, and retires any flake
 * that falls below y -10. draw still draws inactive flakes, which sit at x -999, outside the view.
 */
package game.ui;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class SnowEffect {
	private final int width;
	private final int height;
	private float[] flakes;
	private Sprite flakeSprite;

	public SnowEffect(int count, int width, int height) {
		this.width = width;
		this.height = height;
		flakes = new float[count * 6];
		for (int i = 0; i < flakes.length; i += 6) {
			int r = GameUtil.randomIndex(100);
			// 15% start inactive, 15 to 17 start just above the top, the rest below 90 start
			// anywhere, and 90 and up start as a respawned flake does.
			if (r < 15) {
				flakes[i] = -999;
				continue;
			}
			resetFlake(flakes, i);
			if (r >= 90)
				continue;
			flakes[i + 0] = GameUtil.randomIndex(width);
			if (r < 18) {
				flakes[i + 1] = GameUtil.randomIndex(24) + height;
			} else
				flakes[i + 1] = GameUtil.randomIndex(height + 24);
		}
		flakeSprite = new Sprite(Assets.getAtlas().findRegion("snow"));
	}

	private void resetFlake(float[] flakes, int i) {
		// Respawn x spans twice the width, shifted left by half, so flakes can enter from beyond
		// either side as they drift.
		flakes[i + 0] = GameUtil.randomIndex(width * 2) - width / 2;
		flakes[i + 1] = height + GameUtil.randomIndex(24);
		flakes[i + 2] = GameUtil.randomFloat() * 81 - 40;
		flakes[i + 3] = -(GameUtil.randomIndex(40) + 60);
		flakes[i + 4] = (float) (GameUtil.randomFloat() * Math.PI);// angle
		flakes[i + 5] = GameUtil.randomFloat() * 6;// rotation speed
	}

	public void update(float delta) {
		for (int i = 0; i < flakes.length; i += 6) {
			if (flakes[i] < -100) {
				if (GameUtil.randomIndex(3) == 0)
					resetFlake(flakes, i);
				continue;
			}
			flakes[i] += flakes[i + 2] * delta;
			flakes[i + 1] += flakes[i + 3] * delta;
			// The angle grows by the rotation speed once per call, not scaled by delta.
			flakes[i + 4] += flakes[i + 5];
			if (flakes[i + 1] < -10)
				flakes[i] = -999;
		}
	}

	public void draw(SpriteBatch batch) {
		for (int i = 0; i < flakes.length; i += 6) {
			flakeSprite.setPosition(flakes[i] - flakeSprite.getWidth() / 2, flakes[i + 1]
					- flakeSprite.getHeight() / 2);
			flakeSprite.setRotation(flakes[i + 4]);
			flakeSprite.draw(batch);
		}
	}
}
