/*
 * Runs an enemy that slides along a straight track and launches a spinning skull at a Ball2
 * target. setPath must come first: it places the enemy mid-track and orients its sprites and
 * health pips. After that, update drives a timer-based state machine (0 idle, 1 patrolling, 3
 * dying) and moves any launched skull. draw renders two mirrored body frames, the pips and the
 * skull. tryHit applies damage from a point hit. A skull that reaches the target releases it and
 * restarts the launch cooldown.
 */
package app.game;

import game.ui.Assets;
import game.ui.GameUtil;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class HomingMissile {
    private Ball2 target;
    private Sprite[] frames;
    private Sprite skull;
    private int x;
    private int y;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int progress;
    private int length;
    private Sprite healthBar;
    /**
     * Each hit removes 4, so a fresh enemy survives three hits, and each remaining 4 shows as one
     * pip.
     */
    private int health = 16;
    /**
     * Five x, y pip offsets around the centre. setPath rotates them in place.
     */
    private float[] offsets = new float[]{-12.0F, 56.0F, 0.0F, 56.0F, 12.0F, 56.0F, 24.0F, 56.0F, 36.0F, 56.0F};
    /**
     * Its sign sets which way patrolling moves progress along the track; zero holds still.
     */
    private byte direction;
    private float cosA;
    private float sinA;
    private float angleDeg;
    private boolean tracking;
    private float timer = 1.0F;
    private byte state = 0;
    /**
     * Counted down once per draw. While positive, draw shows frames[1] and tryHit ignores hits
     * once it is 4 or more.
     */
    private int flashFrames;
    /**
     * A skull whose centre leaves these bounds by more than 32 px stops tracking.
     */
    private int maxX = 360;
    private int maxY = 580;
    private float scale;
    private float spriteAngle;
    private int drawX;
    private int drawY;
    /**
     * Set when a skull reaches the target. It starts at 0, so the first launch has no cooldown.
     */
    private long launchTime;
    private float dirX;
    private float dirY;
    private final int[] baseValues = new int[]{40, 30, 12};
    private final int[] values = new int[3];

    public HomingMissile(Ball2 target) {
        this.target = target;
        this.frames = new Sprite[5];
        System.arraycopy(this.baseValues, 0, this.values, 0, this.values.length);

        for(int i = 0; i < this.frames.length; ++i) {
            this.frames[i] = new Sprite(Assets.getAtlas().findRegion("ms" + i));
        }

        this.skull = new Sprite(Assets.getAtlas().findRegion("skull"));
        this.healthBar = new Sprite(Assets.getAtlas().findRegion("hp"));
    }

    /**
     * Converts each x, y pair to length and angle, adds angle, and converts back. For example, (0,
     * 56) turned by π/2 becomes about (-56, 0).
     */
    private void rotatePoints(float[] points, float angle) {
        for(int i = 0; i < points.length; i += 2) {
            float origX = points[i];
            float origY = points[i + 1];
            float origLength = (float)Math.sqrt(origX * origX + origY * origY);
            float origAngle = (float)Math.atan2(origY, origX) + angle;
            points[i] = (float)Math.cos(origAngle) * origLength;
            points[i + 1] = (float)Math.sin(origAngle) * origLength;
        }
    }

    /**
     * Uses a random duration between minDuration and maxDuration, and a direction of
     * randomIndex(3) - 1.
     */
    private void startPatrol(float minDuration, float maxDuration) {
        this.state = 1;
        this.timer = GameUtil.randomFloat() * (maxDuration - minDuration) + minDuration;
        this.direction = (byte)(GameUtil.randomIndex(3) - 1);
    }

    private void setIdle(float minDuration, float maxDuration) {
        this.state = 0;
        this.timer = GameUtil.randomFloat() * (maxDuration - minDuration) + minDuration;
    }

    /**
     * An attempt made within 2 s of the last strike is skipped. Between 2 s and 6 s it is skipped
     * when randomIndex(2) is 0; after that it always launches. A skipped attempt leaves the state
     * and the expired timer as they were, so update rolls a new action on the next call.
     */
    private void lockOnTarget() {
        if (this.tracking) {
            return;
        }

        long sinceStrike = System.currentTimeMillis() - this.launchTime;
        if (sinceStrike < 2000 || sinceStrike < 6000 && GameUtil.randomIndex(2) == 0) {
            return;
        }

        this.tracking = true;
        this.scale = 0.2F;
        // The skull starts 24 px from the enemy, against the normal from setPath, at one fifth
        // size.
        this.drawX = (int)(this.x - 24.0F * this.cosA);
        this.drawY = (int)(this.y - 24.0F * this.sinA);
        float targetX = this.target.getX();
        float targetY = this.target.getY();
        // The aim point is the target plus randomIndex(80) + 1 on each axis. The resulting vector
        // is normalised into a unit direction.
        float deltaX = targetX - this.drawX + GameUtil.randomIndex(80) + 1.0F;
        float deltaY = targetY - this.drawY + GameUtil.randomIndex(80) + 1.0F;
        float distance = (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        this.dirX = deltaX / distance;
        this.dirY = deltaY / distance;
        this.spriteAngle = this.angleDeg;
        this.setIdle(0.6F, 1.5F);
    }

    private void updatePosition() {
        // Multiplying before dividing keeps integer precision. For example, start 0, end 100,
        // progress 50 and length 200 give 25.
        this.x = this.startX + (this.endX - this.startX) * this.progress / this.length;
        this.y = this.startY + (this.endY - this.startY) * this.progress / this.length;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setPath(int x1, int y1, int x2, int y2) {
        this.startX = x1;
        this.startY = y1;
        this.endX = x2;
        this.endY = y2;
        float deltaY = y2 - y1;
        float deltaX = x2 - x1;
        float slope = (float)Math.atan2(deltaY, deltaX);
        float normalAngle;
        // The sign of the cross product of the track direction with the vector to (180, 290)
        // chooses the normal on the side away from that point. A point on the line gets slope +
        // π/2.
        if ((290 - y1) * deltaX - (180 - x1) * deltaY > 0.0F) {
            normalAngle = (float)(slope - Math.PI / 2);
        } else {
            normalAngle = (float)(slope + Math.PI / 2);
        }

        this.cosA = (float)Math.cos(normalAngle);
        this.sinA = (float)Math.sin(normalAngle);
        this.angleDeg = (float)(180.0F * normalAngle / Math.PI);
        // The length is truncated to whole pixels, and starting progress at half of it places the
        // enemy at the track's midpoint.
        this.length = (int)Math.sqrt(deltaY * deltaY + deltaX * deltaX);
        this.progress = this.length / 2;
        this.updatePosition();
        // The pip offsets are rotated in place, so each call adds normalAngle to their current
        // rotation.
        this.rotatePoints(this.offsets, normalAngle);
    }

    public void draw(SpriteBatch batch) {
        Sprite frame;
        if (this.flashFrames > 0) {
            --this.flashFrames;
            // Every draw call uses up one flash frame, so a flash lasts a fixed number of draws
            // rather than a span of time.
            frame = this.frames[1];
        } else {
            frame = this.frames[0];
        }

        int frameWidth = frame.getRegionWidth();
        int frameHeight = frame.getRegionHeight();
        // The two body copies sit 22 px either way along the track direction (-sinA, cosA). The
        // second copy is flipped vertically.
        frame.setPosition(this.x - frameWidth / 2 - 22.0F * this.sinA, this.y - frameHeight / 2 + 22.0F * this.cosA);
        frame.setScale(1.0F);
        frame.setRotation(this.angleDeg);
        frame.draw(batch);
        frame.setPosition(this.x - frameWidth / 2 + 22.0F * this.sinA, this.y - frameHeight / 2 - 22.0F * this.cosA);
        frame.setScale(1.0F, -1.0F);
        frame.draw(batch);
        this.healthBar.setRotation(this.angleDeg - 90.0F);

        // The loop steps by 4 while reading offset pair i / 2. Health 16 draws pairs at indices 0,
        // 2, 4 and 6, which are the first four pips.
        for(int i = 0; i < this.health; i += 4) {
            this.healthBar.setPosition(this.x - this.offsets[i / 2], this.y - this.offsets[i / 2 + 1]);
            this.healthBar.draw(batch);
        }

        if (this.tracking) {
            this.skull.draw(batch);
        }

    }

    public boolean update(float delta) {
        // The timer runs in every state. In states 0 and 1 a new action is chosen only after it
        // goes negative.
        this.timer -= delta;
        switch(this.state) {
            case 0:
                if (this.timer < 0.0F) {
                    // Values below 20 start a patrol, 20 to 35 try a launch, and the rest pick
                    // another idle spell.
                    int action = GameUtil.randomIndex(60);
                    if (action < 20) {
                        this.startPatrol(0.2F, 0.8F);
                    } else if (action < 36) {
                        this.lockOnTarget();
                    } else {
                        this.setIdle(0.2F, 1.6F);
                    }
                }
                break;
            case 1:
                if (this.timer < 0.0F) {
                    int action = GameUtil.randomIndex(6);
                    if (action == 0) {
                        this.lockOnTarget();
                    } else if (action == 1) {
                        this.startPatrol(0.2F, 0.6F);
                    } else {
                        this.setIdle(0.6F, 1.2F);
                    }
                } else {
                    // Moves 380 px per second times direction, truncated each call; for example,
                    // delta 0.016 gives 6.08, stored as 6. The result is clamped to [0, length].
                    this.progress = (int)(this.progress + 380.0F * this.direction * delta);
                    if (this.progress < 0 || this.progress > this.length) {
                        this.progress = this.progress < 0 ? 0 : this.length;
                    }

                    this.updatePosition();
                }
                break;
            case 2:
            default:
                break;
            // Dying: after the 3 s set by tryHit, returning true signals that the enemy is
            // finished.
            case 3:
                if (this.timer < 0.0F) {
                    return true;
                }
        }

        if (this.tracking) {
            // The skull grows by 2 per second from 0.2 up to 1. It starts spinning (860°/s) and
            // flying (312 px/s) only once its scale passes 0.3.
            if (this.scale > 0.3F) {
                this.spriteAngle += 860.0F * delta;
                this.drawX = (int)(this.drawX + 312.0F * this.dirX * delta);
                this.drawY = (int)(this.drawY + 312.0F * this.dirY * delta);
            }

            if (this.scale < 1.0F) {
                this.scale += 2.0F * delta;
                if (this.scale > 1.0F) {
                    this.scale = 1.0F;
                }

                this.skull.setScale(this.scale);
            }

            this.skull.setRotation(this.spriteAngle);
            this.skull.setPosition(this.drawX - this.skull.getRegionWidth() / 2, this.drawY - this.skull.getRegionHeight() / 2);
            // Leaving the padded screen ends tracking without releasing the target or restarting
            // the cooldown.
            if (this.drawX >= -32 && this.drawX <= this.maxX + 32 && this.drawY >= -32 && this.drawY <= this.maxY + 32) {
                float diffX = this.drawX - this.target.getX();
                float diffY = this.drawY - this.target.getY();
                float absX = diffX > 0.0F ? diffX : -diffX;
                float absY = diffY > 0.0F ? diffY : -diffY;
                // A cheap box test comes first, then a circle test of radius 54 (54² = 2916). A
                // hit releases the target and starts the launch cooldown.
                if (absX < 54.0F && absY < 54.0F && diffX * diffX + diffY * diffY < 2916.0F) {
                    this.target.release();
                    this.tracking = false;
                    this.launchTime = System.currentTimeMillis();
                }
            } else {
                this.tracking = false;
            }
        }

        return false;
    }

    /**
     * Hits are ignored while dying and during most of the 28-draw flash after a hit. A point
     * within 54 px removes 4 health.
     */
    public boolean tryHit(float hitX, float hitY) {
        boolean hit = false;
        if (this.state != 3 && this.flashFrames < 4) {
            float dx = this.x - hitX;
            float dy = this.y - hitY;
            float absDx = dx > 0.0F ? dx : -dx;
            float absDy = dy > 0.0F ? dy : -dy;
            if (absDx < 54.0F && absDy < 54.0F && dx * dx + dy * dy < 2916.0F) {
                this.health -= 4;
                if (this.health <= 0) {
                    this.health = 0;
                    this.state = 3;
                    this.timer = 3.0F;
                    // A very large flash count keeps frames[1] showing while the death timer runs.
                    this.flashFrames = 999999;
                } else {
                    this.flashFrames = 28;
                    // A surviving enemy switches to patrol right away, which interrupts any idle
                    // or launch timing.
                    this.startPatrol(0.2F, 1.5F);
                }

                hit = true;
            }
        }

        return hit;
    }

    public boolean isDead() {
        return this.state == 3;
    }

    /**
     * Hides the skull without touching launchTime, so the cooldown does not restart.
     */
    public void stopTracking() {
        this.tracking = false;
    }
}
