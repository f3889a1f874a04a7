/*
 * Draws a framed panel with an optional centred title, wrapped body lines, a column of centred
 * header options and one horizontal row of option labels. It turns touches on those options into
 * ids. Layout runs downward from y, and draw and findItemAt walk the same rows with matching
 * offsets, so changing one requires changing the other. Touch down and touch move only set the
 * highlighted id. touchUp reports the option under the release point to the SelectionListener,
 * which must be set before any option can be hit, and then clears the highlight.
 */
package app.game;

import game.ui.Assets;
import game.ui.Font;
import game.ui.GameUtil;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Menu {
    private TextureRegion cornerTopLeft;
    private TextureRegion edgeTop;
    private TextureRegion cornerBottomRight;
    private TextureRegion edgeBottom;
    private AtlasRegion selectedRegion;
    private AtlasRegion roundRegion;
    private Font font;
    private Font titleFont;
    private int menuId;
    private String title;
    private String[] footerItems;
    protected int x;
    protected int y;
    private int width;
    private int height;
    private SelectionListener listener;
    private String[] itemLabels;
    private int[] itemIds;
    private String[] headerLabels;
    private int[] headerIds;
    private AtlasRegion[] regions;
    private int selectedId;
    /**
     * Line height of the wrapped body lines.
     */
    private final byte itemHeight = 36;
    /**
     * Extra gap above the option row, added by both draw and findItemAt.
     */
    protected int titleOffset;
    /**
     * Height of each header row, and also the height of the touch band around each option.
     */
    private final byte rowHeight = 45;
    private final byte titleRowHeight = 48;
    /**
     * Gap between y and the first row.
     */
    private int bottomPadding = 12;

    public Menu(AtlasRegion[] regions, int x, int y, int width, int height, Font titleFont, Font font, String title, String footerText, int menuId) {
        this.regions = regions;
        this.titleFont = titleFont;
        this.font = font;
        this.title = title;
        this.menuId = menuId;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Panels taller than 206 use corner region 50; the rest use region 54.
        if (height > 206) {
            this.cornerTopLeft = Assets.ui.findRegion(50);
        } else {
            this.cornerTopLeft = Assets.ui.findRegion(54);
        }

        this.edgeTop = Assets.ui.findRegion(51);
        this.cornerBottomRight = Assets.ui.findRegion(52);
        this.edgeBottom = Assets.ui.findRegion(53);
        if (footerText != null) {
            // footerText becomes the body lines through GameUtil.wrapText, with width - 60 and the
            // body font. setFooterItems replaces them.
            this.footerItems = GameUtil.wrapText(footerText, this.width - 60, font, 0);
        }

        this.selectedRegion = Assets.commonAtlas.findRegion("sel");
        this.roundRegion = Assets.commonAtlas.findRegion("round");
    }

    public int getId() {
        return this.menuId;
    }

    /**
     * Hit tests check headers first and then options, and the first match wins. Each band reaches
     * 9 px past the label's sides, 9 px above the row top and 9 px below the baseline draw uses.
     * With no match, selectedId stays -1.
     */
    private void findItemAt(float touchX, float touchY) {
        this.selectedId = -1;
        int currentY = this.y - this.bottomPadding;
        if (this.title != null) {
            currentY -= this.titleRowHeight;
        }

        if (this.footerItems != null) {
            currentY -= 6;
            currentY -= this.footerItems.length * this.itemHeight;
        }

        float labelWidth;
        float labelX;
        int i;
        if (this.headerLabels != null) {
            for(i = 0; i < this.headerLabels.length; ++i) {
                // Headers are measured with the body font, as draw renders them; options use the
                // title font.
                labelWidth = this.font.measure(this.headerLabels[i], 0.0F);
                labelX = this.x + (this.width - labelWidth) / 2.0F;
                // The test happens before subtracting rowHeight, while draw subtracts first. The
                // band, from currentY + 9 down to currentY - 54, therefore brackets draw's
                // baseline at currentY - 45.
                if (touchX > labelX - 9.0F && touchX < labelX + labelWidth + 9.0F && touchY < currentY + 9 && touchY > currentY - this.rowHeight - 9) {
                    this.selectedId = this.headerIds[i];
                    return;
                }

                currentY -= this.rowHeight;
            }
        }

        if (this.itemLabels != null) {
            currentY -= this.titleOffset + 8;
            // Labels are centred on width / (n + 1) steps; for example, width 300 with 2 labels
            // centres them at x + 100 and x + 200.
            int spacing = this.width / (this.itemLabels.length + 1);

            for(i = 0; i < this.itemLabels.length; ++i) {
                labelWidth = this.titleFont.measure(this.itemLabels[i], 0.0F);
                labelX = this.x + (i + 1) * spacing - labelWidth / 2.0F;
                if (touchX > labelX - 9.0F && touchX < labelX + labelWidth + 9.0F && touchY < currentY + 9 && touchY > currentY - this.rowHeight - 9) {
                    this.selectedId = this.itemIds[i];
                    return;
                }
            }
        }

    }

    /**
     * Frame size comes from the region sizes alone; width and height do not scale it. The right
     * corner reuses the left corner's texture, mirrored.
     */
    private void drawFrame(SpriteBatch batch) {
        int cornerWidth = this.cornerTopLeft.getRegionWidth();
        int edgeWidth = this.edgeTop.getRegionWidth();
        int cornerBottomWidth = this.edgeBottom.getRegionWidth();
        int cornerHeight = this.cornerTopLeft.getRegionHeight();
        int edgeHeight = this.edgeTop.getRegionHeight();
        int cornerBottomHeight = this.cornerBottomRight.getRegionHeight();
        int edgeBottomHeight = this.edgeBottom.getRegionHeight();
        batch.draw(this.cornerTopLeft, this.x, this.y - cornerHeight);
        batch.draw(this.edgeTop, this.x + cornerWidth, this.y - edgeHeight);
        // Region 52 sits at the bottom of the middle column, under the stretched fill.
        batch.draw(this.cornerBottomRight, this.x + cornerWidth, this.y - cornerHeight);
        batch.draw(this.cornerTopLeft.getTexture(), this.x + edgeWidth + cornerWidth, this.y - cornerHeight, cornerWidth, cornerHeight, this.cornerTopLeft.getRegionX(), this.cornerTopLeft.getRegionY(), cornerWidth, cornerHeight, true, false);
        // The fill stretches region 53 across the middle column between the bottom piece and the
        // top edge. It overlaps 1 px on every side to hide seams.
        batch.draw(this.edgeBottom.getTexture(), this.x + cornerWidth - 1, this.y - cornerHeight + cornerBottomHeight - 1, edgeWidth + 2, cornerHeight - edgeHeight - cornerBottomHeight + 2, this.edgeBottom.getRegionX(), this.edgeBottom.getRegionY(), cornerBottomWidth, edgeBottomHeight, true, false);
    }

    public void draw(SpriteBatch batch) {
        this.drawFrame(batch);
        int currentY = this.y - this.bottomPadding;
        float labelX;
        int i;
        if (this.title != null) {
            currentY -= this.titleRowHeight;
            labelX = this.x + (this.width - this.titleFont.measure(this.title, 0.0F)) / 2.0F;
            // Text is drawn at currentY after stepping down, and findItemAt's bands are placed
            // against this same baseline.
            this.titleFont.draw(batch, this.title, labelX, currentY, 0.0F);
        }

        if (this.footerItems != null) {
            currentY -= 6;

            for(i = 0; i < this.footerItems.length; ++i) {
                currentY -= this.itemHeight;
                labelX = this.x + (this.width - this.font.measure(this.footerItems[i], 0.0F)) / 2.0F;
                this.font.draw(batch, this.footerItems[i], labelX, currentY, 0.0F);
            }
        }

        float labelWidth;
        if (this.headerLabels != null) {
            for(i = 0; i < this.headerLabels.length; ++i) {
                currentY -= this.rowHeight;
                labelWidth = this.font.measure(this.headerLabels[i], 0.0F);
                labelX = this.x + (this.width - labelWidth) / 2.0F;
                if (this.headerIds[i] == this.selectedId) {
                    // The highlight is stretched 30 px past each side of the label and 92 px tall,
                    // starting 36 px below the baseline.
                    batch.draw(this.selectedRegion, labelX - 30.0F, currentY - 36, labelWidth + 60.0F, 92.0F);
                }

                this.font.draw(batch, this.headerLabels[i], labelX, currentY, 0.0F);
            }
        }

        if (this.itemLabels != null) {
            // 53 equals findItemAt's 8 plus rowHeight 45, which keeps the drawn row inside its
            // touch band.
            currentY = currentY - this.titleOffset - 53;
            int spacing = this.width / (this.itemLabels.length + 1);

            for(i = 0; i < this.itemLabels.length; ++i) {
                labelWidth = this.titleFont.measure(this.itemLabels[i], 0.0F);
                labelX = this.x + (i + 1) * spacing - labelWidth / 2.0F;
                if (this.itemIds[i] == this.selectedId) {
                    batch.draw(this.selectedRegion, labelX - 30.0F, currentY - 36, labelWidth + 60.0F, 92.0F);
                }

                this.titleFont.draw(batch, this.itemLabels[i], labelX, currentY, 0.0F);
            }
        }

    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setFooterItems(String[] footerItems) {
        this.footerItems = footerItems;
    }

    public void setItems(String[] itemLabels, int[] itemIds) {
        this.itemLabels = itemLabels;
        this.itemIds = itemIds;
    }

    /**
     * Tests the panel as drawn, from (x, y) down to (x + width, y - height), excluding the edges.
     */
    public boolean contains(float touchX, float touchY) {
        return touchX > this.x && touchY < this.y && touchX < this.x + this.width && touchY > this.y - this.height;
    }

    public void touchDown(float touchX, float touchY, int pointer) {
        this.findItemAt(touchX, touchY);
    }

    public void setTitleOffset(int titleOffset) {
        this.titleOffset = titleOffset;
    }

    public void setHeaders(String[] headerLabels, int[] headerIds) {
        this.headerLabels = headerLabels;
        this.headerIds = headerIds;
    }

    public void touchUp(float touchX, float touchY, int pointer) {
        this.findItemAt(touchX, touchY);
        // The final hit test uses the release point, so a press that slides off every option
        // reports nothing.
        if (this.selectedId >= 0) {
            this.listener.onSelected(this.selectedId);
        }

        this.selectedId = -1;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    /**
     * Renames only the first header with headerId and writes into the array passed to setHeaders.
     * Headers must be set first.
     */
    public void setHeaderLabel(int headerId, String label) {
        for(int i = 0; i < this.headerLabels.length; ++i) {
            if (headerId == this.headerIds[i]) {
                this.headerLabels[i] = label;
                break;
            }
        }

    }

    public void touchMoved(float touchX, float touchY, int pointer) {
        this.findItemAt(touchX, touchY);
    }
}
