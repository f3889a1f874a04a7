/*
 * Runs the player's shooter: a rotating launcher that holds the next shot plus a reserve colour,
 * can be parked on or slid between points of a path, and fires shots toward a touch. Touch input
 * (touchDown, touchDrag, tap) aims, swaps colours or fires, and setHolding, release, nextPoint and
 * tick drive the launcher's other states. update advances the recoil, travel, spin and pop-in
 * animations each frame, and draw renders them. State is shared through the flags moving, paused,
 * active, hit and launched, and setPath must run before any aiming, drawing or touch call because
 * they read path and mode.
 */
package app.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.ui.Assets;
import game.ui.GameUtil;

/**
 * Shooter ball that holds the next shot and a reserve colour (colorIndex), and moves between
 * the points of path.
 */
public class Ball2 {
    private float x, y;
    /**
     * Distance in pixels from the launcher centre to the held shot, as used by updateSprites and
     * the pop-in animation.
     */
    private float radius = 36f;
    private float dirX, dirY;
    /**
     * Degrees of spin accumulated while paused; update ends the spin once it passes 700.
     */
    private float elapsed;
    /**
     * Reserve colour, shown as the small swatch; it becomes the colour of the next shot that reset
     * creates.
     */
    private byte colorIndex;
    private boolean hit;
    private boolean active;
    private float stepTimer;
    private float pushTimer;
    /**
     * Pop-in animation of a new shot, from 0.1 up to 1; values below 1 make update grow and slide
     * the shot outward.
     */
    private float popProgress;
    private boolean moving;
    private boolean paused;
    private int pathIndex;
    private int[] path;
    private byte jitterX, jitterY;
    private boolean launched;
    private Ball shot;
    private Sprite sprite;
    private Sprite arrowSprite;
    private float angle;
    /**
     * Selection weights for the five colours used by chooseColor; each is kept between 20 and 80.
     */
    private byte[] weights = { 20, 20, 20, 20, 20 };
    private int frameCounter;
    private int mode;
    /**
     * Recoil displacement added to x and y while launched, cleared once the push animation ends.
     */
    private float offsetX;
    private float offsetY;

    private TextureRegion ringRegion;

    private int regionX, regionY;
    private Texture texture;

    public Ball2() {
        sprite = new Sprite(GameScreen.gameAtlas.findRegion(50));
        arrowSprite = new Sprite(GameScreen.gameAtlas.findRegion(51));
        TextureAtlas.AtlasRegion r = Assets.getAtlas().findRegion("colors");
        regionX = r.getRegionX();
        regionY = r.getRegionY();
        texture = r.getTexture();
        // The first shot gets a uniform random colour; only the reserve colour goes through the
        // weighted draw.
        shot = new Ball((byte) GameUtil.randomInt(5));
        chooseColor();
    }

    /**
     * Rejects on each axis before computing the squared distance, and both tests are strict: with
     * radius 10 and offsets 6 and 8, 36 + 64 = 100 is not below 100, so the point counts as
     * outside.
     */
    private boolean isNear(float x1, float y1, float x2, float y2, int radius) {
        float dx = x2 - x1, dy = y2 - y1;
        return (dx > 0 ? dx : -dx) < radius
                && (dy > 0 ? dy : -dy) < radius && dx * dx + dy * dy < radius * radius;
    }

    private void rotate(float dt) {
        // Spins at 660 degrees per second on top of the aimed angle, and sets the direction 90
        // degrees behind the rotation, the same offset that aimAt applies with its +90.
        elapsed += 660 * dt;
        float a = angle + elapsed;
        sprite.setRotation(a);
        float radian = (float) (a * Math.PI / 180.0);
        dirX = (float) Math.cos(radian - Math.PI / 2);
        dirY = (float) Math.sin(radian - Math.PI / 2);
    }

    /**
     * Aponta a bola para o ponto dado; fora do modo 0 a bola desliza sobre o
     * primeiro segmento do caminho ate o ponto mais proximo.
     */
    private void aimAt(float x, float y) {
        float dx = x - this.x, dy = y - this.y;
        if (dx == 0 && dy == 0)
            return;
        // Apenas gira na origem, como o bubble
        if (mode == 0) {
            angle = (float) (Math.atan2(dy, dx) * 180 / Math.PI) + 90;
            sprite.setRotation(angle);
            shot.setAngle(angle);
            float magnitude = (float) Math.sqrt(dx * dx + dy * dy);
            dirX = dx / magnitude;
            dirY = dy / magnitude;
            updateSprites();
        } else {
            // Only the first segment (points 0 and 1) is used; the target is projected onto its
            // line, then clamped to whichever endpoint it overshoots.
            int i1 = 0, i2 = 1;
            int x1 = path[i1], y1 = path[i2];
            int x2 = path[i1 + 2], y2 = path[i2 + 2];
            dx = x2 - x1;
            dy = y2 - y1;
            // Ponto perpendicular MAIS PROXIMO do ponto desejado
            float factor = -((x1 - x) * dx + (y1 - y) * dy) / (dx * dx + dy * dy);
            float xi = x1 + dx * factor;
            float yi = y1 + dy * factor;
            // Ponto para perpendicularmente, pois esta fora
            int ponto = -1;
            // The overshoot test uses the axis the segment mostly runs along; for the same segment
            // with target (15,3), xi = 15 is past the larger x, so ponto = 2 and the ball snaps to
            // (10,0).
            if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
                if (xi < (x1 < x2 ? x1 : x2)) {
                    if (x1 < x2) {
                        ponto = i1;
                    } else {
                        ponto = i1 + 2;
                    }
                } else if (xi > (x1 > x2 ? x1 : x2)) {
                    if (x1 > x2) {
                        ponto = i1;
                    } else {
                        ponto = i1 + 2;
                    }
                }
            } else {
                if (yi < (y1 < y2 ? y1 : y2)) {
                    if (y1 < y2) {
                        ponto = i1;
                    } else {
                        ponto = i1 + 2;
                    }
                } else if (yi > (y1 > y2 ? y1 : y2)) {
                    if (y1 > y2) {
                        ponto = i1;
                    } else {
                        ponto = i1 + 2;
                    }
                }
            }
            if (ponto >= 0) {
                setPosition(path[ponto], path[ponto + 1]);
            } else {
                setPosition(xi, yi);
            }
        }
    }

    private void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        updateSprites();
    }

    private void reset() {
        // The new shot takes the reserve colour and starts at scale 0.1 so that update grows it
        // in; a fresh reserve colour is then drawn.
        shot = new Ball(colorIndex);
        shot.setAngle(angle);
        shot.setScale(popProgress = 0.1f);
        chooseColor();
        setPosition(x, y);
    }

    private void chooseColor() {
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += weights[i];
        }
        // Weighted roulette: with all weights 20 and rand 47, index 0 leaves 27, index 1 leaves 7,
        // and index 2 is chosen because 7 < 20.
        int rand = GameUtil.randomInt(sum);
        for (int i = 0; i < weights.length; i++) {
            if (rand < weights[i]) {
                setColorIndex((byte) i);
                // Volta o peso do escolhido para 20 e aumenta o dos demais
                for (int j = 0; j < weights.length; j++) {
                    // After that pick the weights become {24,24,20,24,24}; each one not picked
                    // grows by a factor of 6/5, truncated and capped at 80, so a colour that keeps
                    // being skipped grows more likely.
                    weights[j] = j == i ? 20 : (byte) Math.min(80, weights[j] * 6 / 5);
                }
                break;
            }
            rand -= weights[i];
        }
    }

    private void updateSprites() {
        float centerX = x + offsetX;
        float centerY = y + offsetY;
        // Both positions include the recoil offset, and the shot sits radius pixels ahead along
        // the aim direction.
        sprite.setPosition(centerX - sprite.getWidth() / 2f, centerY - sprite.getHeight() / 2f);
        shot.setPosition(centerX + dirX * radius, centerY + dirY * radius);
    }

    public int getColor() {
        return shot.getType();
    }

    public Ball tap(float newX, float newY) {
        if (!moving && !paused && active) {
            boolean nearBall = isNear(newX, newY, x, y, sprite.getRegionWidth() / 2);
            // A touch that began on the launcher and also ends on it swaps the shot and reserve
            // colours without firing.
            if (hit && nearBall) {
                byte tmpColor = shot.getType();
                shot.setType(colorIndex);
                updateSprites();
                setColorIndex(tmpColor);
                return null;
            }
            Ball b = shot;
            // In mode 0, a tap on the launcher itself fires nothing; any other tap aims and
            // returns the current shot, launched at 4 units per step along the aim.
            if (mode == 0 && nearBall) {
                b = null;
            } else {
                aimAt(newX, newY);
                b.setVelocity(dirX * 4f, dirY * 4f);
                // reset replaces the shot field, so b is still the ball that was fired, and a
                // fresh shot starts popping in behind it.
                reset();
                launched = true;
                pushTimer = 0;
                b.resetScale();
            }
            return b;
        }
        return null;
    }

    public void setColor(byte n) {
        shot.setType(n);
        updateSprites();
    }

    public void update(float dt) {
        stepTimer += dt;
        // The shot advances in fixed 32 ms steps whatever the frame time.
        while (stepTimer > 0.032f) {
            stepTimer -= 0.032f;
            shot.onLand();
        }
        if (launched) {
            pushTimer += dt;
            if (pushTimer < 0.05f) {
                // Recoil: for 0.05 s the launcher moves back against the aim at 156 px/s (about
                // 7.8 px), for the next 0.05 s it moves forward at 96 px/s, then it snaps back to
                // zero offset.
                offsetX -= 156f * dirX * dt;
                offsetY -= 156f * dirY * dt;
            } else if (pushTimer < 0.1f) {
                offsetX += 96f * dirX * dt;
                offsetY += 96f * dirY * dt;
            } else {
                launched = false;
                offsetX = offsetY = 0;
            }
            updateSprites();
        }
        if (moving) {
            float targetX = path[pathIndex * 2];
            float targetY = path[pathIndex * 2 + 1];
            float dx = targetX - x;
            float dy = targetY - y;
            float distance = dx * dx + dy * dy;
            // Moves toward path point pathIndex at 620 px/s, comparing squared lengths; once the
            // remaining distance is under one frame's step it snaps to the point and becomes
            // active again.
            float maxDist = 620f * dt;
            if (distance < maxDist * maxDist) {
                active = true;
                moving = false;
                setPosition(targetX, targetY);
            } else {
                distance = (float) Math.sqrt(distance);
                setPosition(x + dx * maxDist / distance, y + dy * maxDist / distance);
            }
        } else if (paused) {
            // elapsed holds degrees of spin here, so at 660 deg/s the pause lasts about 1.06 s;
            // rotate(0) then restores the sprite to the plain aimed angle.
            if (elapsed > 700) {
                paused = false;
                active = true;
                elapsed = 0;
                rotate(0);
                updateSprites();
            } else {
                rotate(dt);
            }
        }
        if (popProgress < 1) {
            popProgress += 2.6f * dt;
            float centerX = x + offsetX;
            float centerY = y + offsetY;
            if (popProgress > 1) {
                popProgress = 1;
                shot.resetScale();
                shot.setPosition(centerX + dirX * radius, centerY + dirY * radius);
            } else {
                shot.setScale(popProgress);
                // The shot slides out from radius - 16 to radius as it grows: at 0.1 it sits 21.6
                // px from the centre, and at 1 it sits 36 px away.
                float distance = radius - 16 + 16 * popProgress;
                shot.setPosition(centerX + dirX * distance, centerY + dirY * distance);
            }
        }
    }

    public void draw(SpriteBatch batch) {
        if (mode == 0) {
            int w = ringRegion.getRegionWidth(), h = ringRegion.getRegionHeight();
            // With several path points a ring marks each one; with a single point one ring is
            // drawn at 1.2 times its size, offset by 0.6 of its size so that it stays centred.
            if (path.length > 2) {
                for (int i = 0; i < path.length; i += 2) {
                    batch.draw(ringRegion, path[i] - w / 2, path[i + 1] - h / 2);
                }
            } else {
                int rx = ringRegion.getRegionX();
                int ry = ringRegion.getRegionY();
                batch.draw(ringRegion.getTexture(), path[0] - w * 0.6f, path[1] - h * 0.6f,
                        w * 1.2f, h * 1.2f, rx, ry, w, h, false, false);
            }
        }
        float centerX = x - dirX * 8;
        float centerY = y - dirY * 8;
        // The reserve colour swatch is the colorIndex-th 17-pixel cell of the "colors" region,
        // drawn 8 px behind the centre against the aim direction.
        int srcX = regionX + colorIndex * 17, srcY = regionY, v = 17;
        batch.draw(texture, centerX - 8, centerY - 8, srcX, srcY, v, v);
        sprite.draw(batch);
        if (!launched) {
            arrowSprite.setRotation(angle);
            arrowSprite.setScale(1, 1);
            float radian = (float) (angle * Math.PI / 180);
            // Two arrow sprites are drawn, one at +3.5 rad and one mirrored through scale -1 at
            // -0.4 rad, and only while no recoil is playing.
            float mirroredAngle = radian - 0.4f, arrowAngle = radian + 3.5f;
            centerX = (float) (34 / 3 * Math.cos(arrowAngle)) + (x + offsetX);
            centerY = (float) (34 / 3 * Math.sin(arrowAngle)) + (y + offsetY);
            arrowSprite.setPosition(centerX - arrowSprite.getWidth() / 2, centerY - arrowSprite.getHeight() / 2);
            arrowSprite.draw(batch);
            arrowSprite.setScale(-1, 1);
            centerX = (float) (36 / 3 * Math.cos(mirroredAngle)) + (x + offsetX);
            centerY = (float) (36 / 3 * Math.sin(mirroredAngle)) + (y + offsetY);
            arrowSprite.setPosition(centerX - arrowSprite.getWidth() / 2, centerY - arrowSprite.getHeight() / 2);
            arrowSprite.draw(batch);
        }
        if (active)
            shot.draw(batch);
    }

    public void setHolding(boolean holding) {
        // Holding is ignored while the launcher travels between points.
        if (holding && moving)
            return;
        // Releasing, or holding while already active, cancels the recoil and the pop-in; starting
        // to hold while inactive creates a fresh popping shot through reset.
        if (!holding || active) {
            launched = false;
            offsetX = offsetY = 0;
            popProgress = 1;
            shot.setScale(1);
        } else {
            reset();
        }
        active = holding;
    }

    public void setPath(int[] path, int mode) {
        this.path = path;
        pathIndex = 0;
        setPosition(this.path[0], this.path[1]);
        if (mode == 0 && ringRegion == null) {
            ringRegion = GameScreen.gameAtlas.findRegion(30);
        }
        this.mode = mode;
        if (mode == 1) {
            float dx = path[2] - path[0];
            float dy = path[3] - path[1];
            float radian = (float) Math.atan2(dy, dx);
            // Cross product of the first segment with the vector to (180,290): when that point
            // lies on the positive side, the launcher is turned 180 degrees to face the other way.
            if (dx * (290 - path[1]) - dy * (180 - path[0]) > 0)
                radian += Math.PI;
            angle = (float) (radian * 180 / Math.PI);
            sprite.setRotation(angle);
            shot.setAngle(angle);
            dirX = (float) Math.cos(radian - Math.PI / 2);
            dirY = (float) Math.sin(radian - Math.PI / 2);
            updateSprites();
        }
        // Aims at a point 100 px above the ball; in mode 0 this gives angle 0, and in other modes
        // it projects that point onto the first segment.
        aimAt(x, y - 100);
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(byte n) {
        colorIndex = n;
    }

    public void touchDown(float x, float y) {
        // hit is cleared on each new touch, so tap can swap colours only when this same touch
        // started on the launcher.
        hit = false;
        if (!moving && !paused) {
            if (mode == 0 && path.length > 2) {
                // In mode 0, touching any path point other than the current one starts travel
                // there and suspends shooting until it arrives.
                for (int i = 0; i < path.length / 2; i++) {
                    int px = path[i * 2], py = path[i * 2 + 1];
                    if (pathIndex != i && isNear(x, y, px, py, sprite.getRegionWidth() / 2)) {
                        aimAt(px, py);
                        pathIndex = i;
                        moving = true;
                        active = false;
                        return;
                    }
                }
            }
            if (isNear(x, y, this.x, this.y, sprite.getRegionWidth() / 2)) {
                hit = true;
            } else
                aimAt(x, y);
        }
    }

    public float getX() {
        return x;
    }

    public void touchDrag(float x, float y) {
        // Se estiver movendo ou pausado NAO tem como alinhar
        if (!moving && !paused) {
            // Re-aims once the drag leaves the launcher, or in modes other than 0 whenever the
            // touch did not start on it; leaving also clears hit, so the later tap fires instead
            // of swapping.
            if (!isNear(x, y, this.x, this.y, sprite.getRegionWidth() / 2) || mode != 0 && !hit) {
                if (hit) {
                    hit = false;
                }
                aimAt(x, y);
            }
        }
    }

    public float getY() {
        return y;
    }

    public void tick() {
        // Depois de 12 chamadas passa a girar e deslocar a bola a cada chamada
        if (frameCounter++ > 12) {
            angle += 60;
            sprite.setRotation(angle);
            shot.setAngle(angle);
            setPosition(x + jitterX, y + jitterY);
        }
    }

    public void randomizeJitter() {
        active = false;
        float angle = (float) (GameUtil.randomFloat() * Math.PI * 2);
        // The jitter is a 16 px step in a random direction, truncated to whole pixels.
        jitterX = (byte) (Math.cos(angle) * 16);
        jitterY = (byte) (Math.sin(angle) * 16);
    }

    public void release() {
        if (!paused) {
            paused = true;
            active = false;
            frameCounter = 0;
            elapsed = 0;
        }
    }

    public void nextPoint() {
        if (path.length > 2) {
            if (!moving) {
                // Moves to the next point and wraps around: with three points (length 6), index 2
                // goes to 0; only mode 0 re-aims toward it.
                pathIndex = (pathIndex + 1) % (path.length / 2);
                if (mode == 0)
                    aimAt(path[pathIndex * 2], path[pathIndex * 2 + 1]);
                moving = true;
                active = false;
            }
        }
    }
}
