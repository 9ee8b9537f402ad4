package snowflake;

import scene.ScreenInfo;

/** A SnowSprite that moves by its velocity and acceleration, and comes back in from the top. */
public class Floater extends SnowSprite {
    public Floater(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    public void updateMotion(float delta) {
        // Velocity first, so the move uses the updated velocity.
        velocity.mulAdd(acceleration, delta);
        location.mulAdd(velocity, delta);
        if (location.y + bounds.height < 0) {
            // Comes back at the top at a random x that keeps it within the width.
            location.set((ScreenInfo.getWidth() - bounds.width) * rng.nextFloat(), ScreenInfo.getHeight());
            randomize();
        }
    }
}
