/*
 * Wraps a BitmapFont with one reused GlyphLayout. Every measure or draw sets the scale first,
 * because the scale stays on the font data between calls. All paths go through setScale, which
 * maps 0 to 1 and rejects negatives. Drawing goes through drawText, which tints white at the given
 * alpha, and numbers are turned into text by numberText before they are measured or drawn.
 */
package game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Text in an AngelCode bitmap font. A scale of 0 is the font's natural size and a negative scale
 * shows nothing. y is the bottom of the text. Signed numbers show a plus sign.
 */
public class Font {
	private final BitmapFont font;
	private final GlyphLayout layout = new GlyphLayout();

	public Font(String path) {
		font = new BitmapFont(Gdx.files.internal(path));
	}

	private boolean setScale(float scale) {
		if (scale < 0)
			return false;
		// For example, scales 0 and 1 both give natural size and 2 doubles it, while -1 makes
		// measure return 0 and draw nothing.
		font.getData().setScale(scale == 0 ? 1 : scale);
		return true;
	}

	private static String numberText(int number, boolean signed) {
		// For example, numberText(5, true) is "+5", numberText(0, true) is "+0" and numberText(-5,
		// true) is "-5". Unsigned numbers go through String.valueOf unchanged.
		return signed && number >= 0 ? "+" + number : String.valueOf(number);
	}

	public float measure(String text, float scale) {
		if (!setScale(scale))
			return 0;
		layout.setText(font, text);
		// layout.width is the width of the text just laid out at the current scale.
		return layout.width;
	}

	public float measure(int number, float scale, boolean signed) {
		return measure(numberText(number, signed), scale);
	}

	public void draw(SpriteBatch batch, String text, float x, float y, float scale) {
		drawText(batch, text, x, y, scale, 1);
	}

	public void drawText(SpriteBatch batch, String text, float x, float y, float scale, float alpha) {
		if (!setScale(scale))
			return;
		font.setColor(1, 1, 1, alpha);
		// BitmapFont treats y as the top of the capitals, so adding the cap height at the current
		// scale puts the baseline at y.
		font.draw(batch, text, x, y + font.getCapHeight());
	}

	/**
	 * One digit every digitAdvance pixels from x.
	 */
	public void drawNumber(SpriteBatch batch, int number, float x, float y, int digitAdvance) {
		String digits = String.valueOf(number);
		for (int i = 0; i < digits.length(); i++)
			drawText(batch, digits.substring(i, i + 1), x + i * digitAdvance, y, 0, 1);
	}

	public void drawNumber(SpriteBatch batch, int number, float x, float y, float scale, float alpha,
			boolean signed) {
		drawText(batch, numberText(number, signed), x, y, scale, alpha);
	}

	public void dispose() {
		font.dispose();
	}
}
