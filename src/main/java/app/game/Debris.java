/*
 * Shows a burst of seven particles at a point, tinted with the ball type's color. Each particle
 * receives a reference to this object.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import game.ui.Assets;

import java.util.Random;

public class Debris {


	static final Random rand = new Random();

	float time;

	private int shardCount = 7;

	int minSpeed = 288;

	int maxSpeed = 312;

	float minProgress = 0f;

	float maxProgress = 12f;

	Sprite spriteA = new Sprite(Assets.getAtlas().findRegion("break0"));

	Sprite spriteB = new Sprite(Assets.getAtlas().findRegion("break1"));

	private Particle shards[] = new Particle[shardCount];

	public Debris(float x, float y, int type) {
		for (int idx = 0; idx < shards.length; idx++) {
			shards[idx] = new Particle(this,x, y);
		}

		// Unpacks the ARGB value from colorFor into 0..1 channels. An unknown type gives 0, which
		// is a fully transparent tint.
		int color = Ball.colorFor(type);
		float r = ((color >> 16) & 0xFF) / 255f;
		float g = ((color >> 8) & 0xFF) / 255f;
		float b = ((color >> 0) & 0xFF) / 255f;
		float a = ((color >> 24) & 0xFF) / 255f;
		spriteA.setColor(r, g, b, a);
		spriteB.setColor(r, g, b, a);
	}

	public void draw(SpriteBatch spriteBatch) {
		for (int i = 0; i < shards.length; i++) {
			shards[i].draw(spriteBatch);
		}
	}

	/**
	 * Reports completion only when every shard's update has returned true.
	 */
	public boolean update(float dt) {
		time += dt;
		boolean complete = true;
		for (int i = 0; i < shards.length; i++) {
			if (!shards[i].update(dt))
				complete = false;
		}
		return complete;
	}

}
