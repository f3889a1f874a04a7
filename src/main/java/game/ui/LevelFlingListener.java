/*
 * Turns a fast horizontal fling into a move to the neighbouring page of the owning level map, by
 * setting its scrollSpeed and targetPage for its update to animate.
 */
package game.ui;

import com.badlogic.gdx.input.GestureDetector.GestureAdapter;

/** used to scroll level map on fling gestures */
class LevelFlingListener extends GestureAdapter {
	final LevelMapScreen owner;

	LevelFlingListener(LevelMapScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		owner.touching = false;
		// Positive velocityX, a rightward fling, goes back a page.
		if (velocityX > 600) {
			if (owner.currentPage > 0) {
				owner.scrollSpeed = 2352;
				owner.targetPage = owner.currentPage - 1;
				return true;
			}
		} else if (velocityX < -600) {
			if (owner.currentPage + 1 < owner.pageCount) {
				owner.scrollSpeed = -2352;
				owner.targetPage = owner.currentPage + 1;
				return true;
			}
		}
		return false;
	}
}
