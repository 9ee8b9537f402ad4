package snowflake;

import java.util.Random;

import render.ImageRegion;
import render.SpriteRenderer;
import scene.Entity;
import scene.ScreenInfo;

/**
 * A snowflake: falls, drifts with the tilt, spins, is pushed away by touches and comes back in
 * at the top, or across a side, when it leaves the screen.
 */
public class Flake extends Entity {
    /** Scene units a second of sideways drift for each m/s² of tilt. */
    private static final float DRIFT = 20;
    /** How near a touch pushes a flake, and the push at the touch itself. */
    private static final float TOUCH_RADIUS = 120, PUSH = 400;
    private static final Random RNG = new Random();

    public ImageRegion texture;
    public float rotation, spin, fallSpeed, drift;

    public Flake(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    /** Bigger flakes fall faster, as if nearer; each gets its own angle and spin. */
    public void prepare() {
        // A flake 40 units tall falls at 20 + 60 = 80 units a second.
        fallSpeed = 20 + 1.5f * bounds.height;
        rotation = 360 * RNG.nextFloat();
        // -90 to 90 degrees a second, either way round.
        spin = 180 * RNG.nextFloat() - 90;
    }

    public void applyTilt(float tilt) {
        // A tilt of 5 gives 100 units a second sideways.
        drift = DRIFT * tilt;
    }

    /** Moves the flake; velocity holds what touches pushed, and dies away. */
    public void update(float delta, boolean rotationEnabled) {
        // y goes up, so falling subtracts fallSpeed.
        location.add((velocity.x + drift) * delta, (velocity.y - fallSpeed) * delta);
        // Loses 2 x delta of the push each update, 3.2% at 16 ms; a delta of half a second or more
        // stops it.
        velocity.scl(Math.max(0, 1 - 2 * delta));
        if (rotationEnabled) rotation += spin * delta;
        // Only once fully below the bottom; it comes back at the top with x unchanged.
        if (location.y + bounds.height < 0) location.y = ScreenInfo.getHeight();
        // Once wholly past a side, it comes back just outside the other.
        if (location.x + bounds.width < 0) location.x = ScreenInfo.getWidth();
        else if (location.x > ScreenInfo.getWidth()) location.x = -bounds.width;
    }

    /** Pushes the flake away from a touch in scene coordinates, harder the nearer it is. */
    public void touch(float x, float y) {
        final float dx = location.x + bounds.width / 2 - x, dy = location.y + bounds.height / 2 - y;
        final float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // A touch exactly at the centre gives no direction and is skipped. At 60 units the push
        // adds 400 x (1 - 60/120) = 200 units a second away from the touch.
        if (distance > 0 && distance < TOUCH_RADIUS) {
            final float push = PUSH * (1 - distance / TOUCH_RADIUS) / distance;
            velocity.add(dx * push, dy * push);
        }
    }

    public void draw(SpriteRenderer batch) {
        batch.setColor(color[0], color[1], color[2], color[3]);
        // Turned about its centre.
        batch.draw(texture, location.x, location.y, bounds.width / 2, bounds.height / 2, bounds.width,
                bounds.height, 1, 1, rotation);
    }
}
