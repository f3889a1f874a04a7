/*
 * Shows one score popup: a number with an optional caption line that zooms in, brightens, rises
 * and then fades out. The constructor keeps its centre inside a 360-pixel-wide area and below a
 * top margin, and update returns true once alpha reaches 0 so the owner can drop it.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import game.ui.Assets;
import game.ui.Font;

public class FloatingText {
    private Font font;
    private float x, y, age;
    private int value, alpha = 105;
    private float scale = -6;
    private String text;
    private int screenHeight = 580;
    private int screenWidth = 360;

    public FloatingText(int fontIdx, float x, float y, int val, String secondary) {
        font = Assets.fonts[fontIdx];
        this.x = x;
        this.y = y;
        value = val;
        text = secondary;
        float width = font.measure(val, 2, true) / 2f;
        if (secondary != null) {
            width = Math.max(width, font.measure(secondary, 2) / 2f);
        }
        // Clamps the centre so that it stays at least width / 2 from each side edge.
        if (x < width / 2) {
            this.x = width / 2;
        } else if (x > screenWidth - width / 2) {
            this.x = screenWidth - width / 2;
        }
        if (!(y < 72) && y > screenHeight - 24) {
            this.y = screenHeight - 24;
        }
    }

    public void draw(SpriteBatch batch) {
        float left = x - font.measure(value, scale, true) / 2f;
        font.drawNumber(batch, value, left, y, scale, alpha / 255f, true);
        if (text != null) {
            float textLeft = x - font.measure(text, scale) / 2f;
            font.drawText(batch, text, textLeft, y + 36, scale, alpha / 255f);
        }
    }

    public boolean update(float dt) {
        age += dt;
        if (age < 0.12f) {
            // Scale is negative before 0.1 s, so nothing is visible, and then it jumps to about
            // 1.24 at 0.12 s; afterwards it shrinks by 0.1 per call down to 1.
            scale = (age - 0.1f) * 62;
        } else {
            scale -= 0.1f;
            scale = scale < 1 ? 1 : scale;
        }
        if (age < 1) {
            // Alpha changes per call rather than per second: +10 up to 255 during the first
            // second, then -15 per call until it reaches 0.
            alpha = alpha < 245 ? alpha + 10 : 255;
        } else {
            alpha = alpha > 15 ? alpha - 15 : 0;
        }
        y += dt * 40;
        return alpha == 0;
    }
}
