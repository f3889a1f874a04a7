package app.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.ui.Font;

/**
 * Menu panel that also draws a row of three icons whose state depends on stage.
 */
public class CounterBar extends Menu {

    private int count;
    private TextureRegion onIcon, offIcon;

    public CounterBar(AtlasRegion[] rr, int x,
                      int y, int w, int h,
                      Font titleFont,
                      Font itemFont, String title,
                      String subTitle, int size, int stage) {
        super(rr, x, y, w, h, titleFont, itemFont,
                title, subTitle, size);
        count = stage;
        titleOffset = 46;
        onIcon = GameScreen.gameAtlas.findRegion(25);
        offIcon = GameScreen.gameAtlas.findRegion(26);
        setBottomPadding(0);
    }

    @Override
    public void draw(SpriteBatch spriteBatch) {
        super.draw(spriteBatch);
        int x = this.x + 56, y = this.y - 258;
        // Always draws three icons, 62 px apart. The first count use offIcon and the rest use
        // onIcon. For example, count 2 gives off, off, on; count 3 or more gives all off.
        for (int i = 0; i < 3; i++) {
            spriteBatch.draw(i < count ? offIcon : onIcon, x, y);
            x += 62;
        }
    }
}
