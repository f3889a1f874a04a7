/*
 * A plain mutable holder; the no-argument constructor leaves all four fields at 0. GameScreen
 * keeps one as its collapseArea.
 */
package game.ui;

/**
 * A rectangle from (left, top) spanning width and height.
 */
public class BallGrid {
	public float left;
	public float top;
	public float width;
	public float height;

	public BallGrid() {
	}

	public BallGrid(float left, float top, float width, float height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
}
