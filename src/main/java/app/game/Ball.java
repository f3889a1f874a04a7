/*
 * A colored piece with a sprite, a center point, a velocity and a rotation, plus what a chain
 * needs to place it: its distance along the path, whether it is still gliding in, the
 * straight-line distance left to travel, and a length that grows from 0 to 32. Both constructors
 * call setType first, which creates the sprite, so the sprite-based setters can be used right
 * after construction. Stored coordinates are centers, and setPosition moves the sprite back by
 * half its size.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import game.ui.GameUtil;

public class Ball {

	private float x;

	private float y;

	private float velocityX;

	private float velocityY;

	private byte type = -1;

	private Sprite sprite;

	private float rangeStart;

	private float rangeEnd;

	private float angle;

	private float pos;

	private boolean attached;

	private int tag;

	private float limit;

	private float chainPos;

	private int kind;

	/**
	 * Returns a packed ARGB value with full alpha for types 0 to 4, with types 1 and 4 sharing one
	 * value, and 0 for any other type; Debris unpacks it into a sprite tint.
	 */
	public static int colorFor(int type) {
		int color = 0;
		switch (type) {
		case 0:
			color = 0xFFFF0000;
			break;
		case 1:
		case 4:
			color = 0xFFFFFF00;
			break;
		case 2:
			color = 0xFF0000FF;
			break;
		case 3:
			color = 0XFF00FF00;
			break;
		default:
			color = 0;
			break;
		}
		return color;
	}

	/**
	 * Picks a random type from 0 to 4.
	 */
	public Ball() {
		this((byte) GameUtil.randomIndex(5));
	}

	public Ball(byte type) {
		setType(type);
	}

	public int getKind() {
		return this.kind;
	}

	/**
	 * Builds a new sprite from atlas region 100 + type and then reapplies the stored center and
	 * rotation, because a fresh sprite starts at the origin with no rotation. The origin is set to
	 * the middle so that rotation and scale pivot on the center.
	 */
	public void setType(byte t) {
		this.type = t;
		sprite = new Sprite(GameScreen.gameAtlas.findRegion(100 + type));
		sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);
		setPosition(x, y);
		sprite.setRotation(angle);
	}

	/**
	 * Grows the inserted length by a and clamps it to 0..32, so 30 plus 5 gives 32.
	 */
	public void advance(float a) {
		pos += a;
		if (pos < 0) {
			pos = 0;
		} else if (pos > 32) {
			pos = 32;
		}
	}

	public void setRange(float start, float end) {
		this.rangeStart = start;
		this.rangeEnd = end;
	}

	public void aimAt(float x, float y, float angle) {
		// Converts a radian path direction to sprite degrees, adding a quarter turn, so pi/2
		// becomes 180.
		angle = (float) (180 * angle / Math.PI + 90);
		this.angle = angle;
		sprite.setRotation(angle);
		setPosition(x, y);
	}

	public void draw(SpriteBatch spriteBatch) {
		sprite.draw(spriteBatch);
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	public float getRangeStart() {
		return rangeStart;
	}

	public void move(float dt) {
		float x = this.x;
		float y = this.y;

		x += velocityX * dt;
		y += velocityY * dt;
		setPosition(x, y);
	}

	public void setVelocity(float vx, float vy) {
		velocityX = vx;
		velocityY = vy;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public float getRangeEnd() {
		return rangeEnd;
	}

	/**
	 * Shrinks the sprite near the ends of the path. Before the start, chainPos -8 gives 1 - 8/32 =
	 * 0.75, and the scale reaches 0 at -32. Past maxLen, 11 beyond gives (22 - 11)/22 = 0.5, and
	 * 18 or more beyond gives 0. On the path the scale is reset to 1, but only when it differs.
	 */
	public void updateScale(float maxLen) {
		float scale = 1f;
		if (chainPos < 0) {
			float dis = 0 - chainPos;
			scale = 1 - (dis / 32);
			if (scale > 0) {
				if (scale > 1) {
					scale = 1;
				}
			} else {
				scale = 0;
			}
			sprite.setScale(scale);
		} else if (chainPos > maxLen) {
			float dis = chainPos - maxLen;
			if (dis < 18) {
				scale = (22 - dis) / 22;
			} else {
				scale = 0;
			}
			sprite.setScale(scale);
		} else if (sprite.getScaleX() != 1 || sprite.getScaleY() != 1) {
			sprite.setScale(1);
		}

	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		float hw = sprite.getWidth() / 2;
		float hh = sprite.getHeight() / 2;
		sprite.setPosition(x - hw, y - hh);
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public float getLimit() {
		return limit;
	}

	public void spin(float dt) {
		// Rotates at 1080 degrees per second.
		angle += dt * 1080;
		sprite.setRotation(angle);
	}

	public int getTag() {
		return this.tag;
	}

	public void setAngle(float angle) {
		this.angle = angle;
		this.sprite.setRotation(angle);
	}

	public void setLimit(float limit) {
		this.limit = limit;
	}

	public float getLength() {
		// A ball still gliding in occupies only its grown length, and any other ball a full 32.
		return attached ? pos : 32;
	}

	public void setChainPos(float chainPos) {
		this.chainPos = chainPos;
	}

	public float getChainPos() {
		return this.chainPos;
	}

	public byte getType() {
		return type;
	}

	public void setScale(float scale) {
		sprite.setScale(scale);
	}

	public float getX() {
		return x;
	}

	public float setLength(float length) {
		// Uses the same 0..32 clamp as advance and returns the applied value so the caller knows
		// what was actually set.
		if (length < 0) {
			length = 0;
		} else if (length > 32) {
			length = 32;
		}
		pos = length;
		return length;
	}

	public float getY() {
		return y;
	}

	public boolean isAttached() {
		return attached;
	}

	public void onLand() {

	}

	public void resetScale() {
		sprite.setScale(1);
	}

}
