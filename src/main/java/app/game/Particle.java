/*
 * Moves one debris particle. The constructor picks a random speed and direction from the owning
 * Debris ranges and pushes the start point forward by a random head start. Each update recomputes
 * both sprites' scale and alpha, damps the velocity and moves the particle. draw renders the two
 * shared sprites at its position. update returns true once the first sprite's alpha reaches zero.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Particle thrown outward from a start point and drawn as two stacked sprites. Scale and alpha
 * follow the debris' shared time, not the particle's own age, so all particles fade together.
 */
class Particle {
    private float x;
    private float y;
    private float velocityX;
    private float velocityY;
    private float scale1;
    private float alpha1;
    private float scale2;
    private float alpha2;
    private float life;
    final Debris debris;

    public Particle(Debris debris, float startX, float startY) {
        this.debris = debris;
        this.x = startX;
        this.y = startY;
        this.spawn();
        // The zero-length update sets the draw values before the first draw, and it also applies
        // one damping step and one pull on velocityY.
        this.update(0.0F);
    }

    private void spawn() {
        // The speed falls between minSpeed and maxSpeed, and the direction is a uniform angle in
        // radians.
        float speed = Debris.rand.nextFloat() * (this.debris.maxSpeed - this.debris.minSpeed) + this.debris.minSpeed;
        double angle = 2 * Math.PI * Debris.rand.nextFloat();
        this.velocityX = (float)(speed * Math.cos(angle));
        this.velocityY = (float)(speed * Math.sin(angle));
        // A progress value divided by 100 gives seconds of head start; for example, progress 20 at
        // speed 100 moves the particle 20 px.
        float progress = this.debris.minProgress + Debris.rand.nextFloat() * (this.debris.maxProgress - this.debris.minProgress);
        float duration = progress / 100.0F;
        this.x += this.velocityX * duration;
        this.y += this.velocityY * duration;
    }

    public void draw(SpriteBatch batch) {
        this.drawSprite(batch, this.debris.spriteA, this.scale1, this.alpha1);
        this.drawSprite(batch, this.debris.spriteB, this.scale2, this.alpha2);
    }

    /**
     * Every particle of a Debris shares these sprites, so rotation, position and scale are set
     * again before each draw.
     */
    public void drawSprite(SpriteBatch batch, Sprite sprite, float scale, float alpha) {
        float drawX = this.x - sprite.getWidth() / 2.0F;
        float drawY = this.y - sprite.getHeight() / 2.0F;
        sprite.setRotation(45.0F);
        sprite.setPosition(drawX, drawY);
        sprite.setScale(scale);
        sprite.draw(batch, alpha);
    }

    public boolean update(float delta) {
        this.scale1 = this.debris.time < 2.0F ? 0.6F : 0.6F - (this.debris.time - 2.0F) * 36.0F;
        // Alpha rises from 0 at time 0 to 1 at 0.5 and back to 0 at 1.0. From then on the clamp
        // holds it at 0 and update reports the particle done.
        this.alpha1 = this.debris.time < 0.5F ? 1.0F - (0.5F - this.debris.time) * 2.0F : 1.0F - (this.debris.time - 0.5F) * 2.0F;
        // For example, the second sprite shrinks to zero at about time 0.19 (0.1 + 1.2 / 14).
        this.scale2 = this.debris.time < 0.1F ? 1.2F : 1.2F - (this.debris.time - 0.1F) * 14.0F;
        this.alpha2 = this.debris.time < 2.0F ? 1.0F : 1.0F - (this.debris.time - 2.0F) * 32.0F;
        // Damping is applied once per call, independent of delta.
        if (this.debris.time > 1.3F) {
            this.velocityX *= 0.88F;
            this.velocityY *= 0.82F;
        } else {
            this.velocityX *= 0.92F;
            this.velocityY *= 0.9F;
        }
        this.alpha2 = this.alpha2 < 0.0F ? 0.0F : (this.alpha2 > 1.0F ? 1.0F : this.alpha2);
        this.alpha1 = this.alpha1 < 0.0F ? 0.0F : (this.alpha1 > 1.0F ? 1.0F : this.alpha1);
        this.scale1 = this.scale1 < 0.0F ? 0.0F : this.scale1;
        this.scale2 = this.scale2 < 0.0F ? 0.0F : this.scale2;
        this.x += this.velocityX * delta;
        this.y += this.velocityY * delta;
        // life starts at 0 and drops 0.005 per call, and it is added to velocityY. The downward
        // pull therefore grows with every update: the nth call adds -0.005n.
        this.life -= 0.005F;
        this.velocityY += this.life;
        return this.alpha1 == 0.0F;
    }
}
