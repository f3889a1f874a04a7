/*
 * Tracks score, hit and combo statistics for a round and draws the HUD: a combo timer bar, the
 * progress meter toward the level target, score, level and a sound-off mark. onHit and addBonus
 * add points and spawn FloatingText popups, update ages them and refreshes whether the combo
 * window is still open, and draw shows them all. getRating turns the collected statistics into a 0
 * to 3 rating.
 */
package app.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import game.ui.Assets;
import game.ui.Font;

public class ScoreBoard {
    public int maxCombo;
    public int maxHit;
    public int points;
    private TextureRegion scoreIcon;
    private TextureRegion soundOffIcon;
    private int level;
    private int displayScore;
    private int hitCount;
    private int combo;
    private boolean inCombo;
    private int meterFill;
    private float elapsed;
    private float timeLimit;
    private float lastHitTime;
    private boolean frozen;
    private int frame;
    private TextureAtlas.AtlasRegion[] regions;
    private List<FloatingText> effects;
    private GameScreen game;
    private Font font;
    private String comboText;
    private int totalHits;
    private Texture texture;
    private int regionX;
    private int regionY;
    private int comboHits;
    private Sprite meterSprite;
    private int target;

    public ScoreBoard(GameScreen game) {
        // Combo window in seconds, shrinking by 0.2 per save slot above 1; slot 3 gives 2.6 s.
        timeLimit = 3f - (SaveData.getSlot() - 1) * 0.2f;
        frame = 0;
        regions = new TextureAtlas.AtlasRegion[11];
        effects = new ArrayList<>();
        lastHitTime = -9999;
        this.game = game;
        displayScore = SaveData.getScore();
        for (int i = 0; i < regions.length; i++) {
            regions[i] = Assets.getAtlas().findRegion("prg" + i);
        }
        texture = regions[8].getTexture();
        regionX = regions[8].getRegionX();
        regionY = regions[8].getRegionY();
        font = new Font("f9");
        scoreIcon = GameScreen.gameAtlas.findRegion(20);
        meterSprite = new Sprite(GameScreen.gameAtlas.findRegion(21));
        soundOffIcon = GameScreen.gameAtlas.findRegion(22);
    }

    private void drawMeter(SpriteBatch batch) {
        int x = 110;
        int y = 4;
        // Bar width is the share of the combo window left since the last hit, times 140 px.
        float width = 140 * (timeLimit - elapsed + lastHitTime) / timeLimit;
        if (!frozen) {
            // Unless frozen, a bar under 12 px blinks, skipping 3 of every 6 frames.
            if (width < 12 && frame++ % 6 < 3)
                return;
        }
        for (int i = 0; i < 100; i += 20) {
            batch.draw(regions[6], x, y, 140, regions[6].getRotatedPackedHeight() / 2f);
        }
        batch.draw(regions[10], x, 10, 140, 10);
        if (width > 0) {
            batch.draw(regions[9], x, 10, width, 10);
        }
        batch.draw(regions[0], x - 7, 20, regions[0].getRegionWidth() / 2f, regions[0].getRotatedPackedHeight() / 2f);
        batch.draw(regions[1], x - 7, 3, regions[1].getRegionWidth() / 2f, regions[1].getRotatedPackedHeight() / 2f);
        batch.draw(regions[2], x - 20, 4, regions[2].getRegionWidth() / 2f, regions[2].getRotatedPackedHeight() / 2f);
        batch.draw(regions[3], x + 127, 20, regions[3].getRegionWidth() / 2f, regions[3].getRotatedPackedHeight() / 2f);
        batch.draw(regions[4], x + 127, 4, regions[4].getRegionWidth() / 2f, regions[4].getRotatedPackedHeight() / 2f);
        batch.draw(regions[5], x + 135, 3, regions[5].getRegionWidth() / 2f, regions[5].getRotatedPackedHeight() / 2f);
    }

    public int getRating() {
        // Expects hitCount and game.turnCount above zero. Each ratio is rounded down to two
        // decimals through integer percent math, so 7 hits of 10 chains gives 0.70.
        lastHitTime = -9999;
        // Example: 10 turns, 10 hits, 10 chained, 30 balls and 400 points give 30 + 15 + 0 + 0 =
        // 45, scaled to 30, which is rating 3.
        float s = 1 * 60 * (hitCount * 100 / game.turnCount / 100f - 0.5f)
                + 1.2f * 50 * (comboHits * 100 / hitCount / 100f - 0.75f)
                + 4 * 20 * (totalHits * 100 / hitCount / 100f - 3f)
                + 20 * (points * 100 / hitCount / 100f - 40) / 100;
        s = s * 100f / 150;
        if (s > 19) {
            return 3;
        } else if (s > 10) {
            return 2;
        } else if (s > 4) {
            return 1;
        } else {
            return 0;
        }
    }

    public void update(float dt) {
        elapsed += dt;
        // The combo stays open while less than timeLimit seconds have passed since the last hit;
        // the sentinel of -9999 keeps it closed.
        inCombo = elapsed - lastHitTime < timeLimit;
        // Iterates backward so that removing a finished popup does not skip the next one.
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (effects.get(i).update(dt))
                effects.remove(i);
        }
    }

    public void setLevel(int value) {
        // Level 3 in slot 1 gives 4100 + 180 = 4280, scaled by 13/16 and truncated to 3477; from
        // level 6 on, the scaling is skipped.
        target = 4100 + value * 60 + (SaveData.getSlot() - 1) * 600;
        if (value < 6) {
            target *= (10 + value) / 16f;
        }
        level = value;
    }

    public void addBonus(int value, float centerX, float centerY) {
        points += value;
        displayScore += value;
        FloatingText text = new FloatingText(5, centerX, centerY, value, null);
        effects.add(text);
    }

    public void onHit(int fontIdx, int hits, int x, int y) {
        hitCount++;
        totalHits += hits;
        frame = 0;
        int basePoints = hits * 10;
        int bonus = 0;
        comboText = null;
        if (hits > maxHit)
            maxHit = hits;
        // inCombo comes from the last update, so a hit inside the window raises combo and earns
        // combo * 10 extra: the second chained hit gives +20, the third +30.
        if (inCombo) {
            comboHits++;
            combo++;
            if (combo > maxCombo)
                maxCombo = combo;
            bonus = combo * 10;
            comboText = "combo x" + combo + " +" + bonus;
        } else {
            combo = 1;
        }
        points += basePoints + bonus;
        displayScore += basePoints + bonus;
        FloatingText text = new FloatingText(fontIdx, x, y, basePoints, comboText);
        effects.add(text);
        lastHitTime = elapsed;
        if (combo == 1) {
            // Combo levels 1 to 4 each get their own sound, and every level from 5 up shares one.
            SoundManager.playSound(3);
        } else if (combo == 2) {
            SoundManager.playSound(4);
        } else if (combo == 3) {
            SoundManager.playSound(5);
        } else if (combo == 4) {
            SoundManager.playSound(6);
        } else {
            SoundManager.playSound(7);
        }
    }

    public void draw(SpriteBatch batch) {
        for (int i = 0; i < effects.size(); i++) {
            effects.get(i).draw(batch);
        }
        if (inCombo) {
            drawMeter(batch);
        }
        batch.draw(scoreIcon, (360 - scoreIcon.getRegionWidth()) >> 1, 0);
        // The meter target is a percentage of the level target, and the drawn fill climbs toward
        // it by one percent per frame.
        int fill = Math.min(points, target) * 100 / target;
        if (meterFill < fill)
            meterFill++;
        meterSprite.setOrigin(0, 0);
        meterSprite.setScale(meterFill / 99f, 1);
        meterSprite.setPosition(193, 7);
        meterSprite.draw(batch);
        // Counts digits, with zero taken as one, so the score ends at x = 278 with 14 px per
        // digit; 1234 starts at 222.
        int len = displayScore == 0 ? 1 : 0;
        for (int i = displayScore; i > 0; i /= 10)
            len++;
        font.drawNumber(batch, displayScore, 278 - len * 14, 5, 14);
        font.drawNumber(batch, level, 90 - (level > 9 ? 10 : 0), 5, 14);
        if (!SoundManager.soundEnabled) {
            batch.draw(soundOffIcon, 360 - 34, 3);
        }
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isGoalReached() {
        return points >= target;
    }

    public void reset() {
        // displayScore is not cleared, so the shown total carries over from the saved score.
        effects.clear();
        elapsed = 0;
        lastHitTime = -9999;
        combo = 0;
        points = 0;
        maxCombo = 0;
        maxHit = 0;
        meterFill = 0;
        hitCount = 0;
        totalHits = 0;
        comboHits = 0;
    }

    public void clearLastHit() {
        lastHitTime = -9999;
    }

    public void saveScore() {
        SaveData.saveScore(displayScore);
    }

    public void setMaxScore() {
        target = 2000;
    }
}
