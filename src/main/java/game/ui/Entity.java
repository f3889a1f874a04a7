/*
 * Base type whose default kind is -1 and whose update and draw do nothing.
 */
package game.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Entity {
	
	public int getKind() {
		return -1;
	}

	public void update(float dt) {

	}

	public void draw(SpriteBatch spriteBatch) {

	}

}
