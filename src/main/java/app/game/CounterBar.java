package app.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.ui.Font;

/**
 * Menu panel that also draws a row of three icons whose state depends on count.
 */
public class CounterBar extends Menu {

    private int count;
    private TextureRegion onIcon, offIcon;

    public CounterBar(AtlasRegion[] regions, int x,
                      int y, int w, int h,
                      Font titleFont,
                      Font itemFont, String title,
                      String footerText, int menuId, int count) {
        super(regions, x, y, w, h, titleFont, itemFont,
                title, footerText, menuId);
        this.count = count;
        titleOffset = 46;
        offIcon = GameScreen.gameAtlas.findRegion(25);
        onIcon = GameScreen.gameAtlas.findRegion(26);
        setBottomPadding(0);
    }

    @Override
    public void draw(SpriteBatch spriteBatch) {
        super.draw(spriteBatch);
        int x = this.x + 56, y = this.y - 258;
        // Always draws three icons, 62 px apart. The first count use onIcon and the rest use
        // offIcon. For example, count 2 gives on, on, off; count 3 or more gives all on.
        for (int i = 0; i < 3; i++) {
            spriteBatch.draw(i < count ? onIcon : offIcon, x, y);
            x += 62;
        }
    }
}
