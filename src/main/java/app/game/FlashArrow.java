package app.game;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class FlashArrow {

    private float fade;
    private Sprite sprite;
    private boolean triggered;

    public FlashArrow(float x, float y, float angle) {
        sprite = new Sprite(GameScreen.gameAtlas.findRegion(11));
        // Converts radians to degrees, then subtracts 90. For example, π/2 gives 0°.
        sprite.setRotation((float) (180 * angle / Math.PI - 90));
        sprite.setPosition(x - sprite.getWidth() / 2,
                y - sprite.getHeight() / 2);
    }

    public void render(SpriteBatch batch, float downY) {
        boolean visible = downY < 240;
        if (visible) {
            // The sound plays once each time downY drops below 240, and is re-armed only after
            // downY leaves that range.
            if (!triggered) {
                triggered = true;
                SoundManager.playSound(11);
            }
        } else if (triggered) {
            triggered = false;
        }
        if (triggered) {
            // Steps 0.4 per frame, clamped to 0–18, so a full fade in or out takes about 45
            // frames. The arrow is drawn at an alpha of fade / 18.
            if (fade < 18) {
                fade += 0.4f;
                fade = fade > 18 ? 18 : fade;
            }
        } else if (fade > 0) {
            fade -= 0.4f;
            fade = fade < 0 ? 0 : fade;
        }
        sprite.draw(batch, fade / 18);
    }
}
