package scene;

import android.graphics.Color;

import com.badlogic.gdx.math.Rectangle;

import geom.Vec2;

/** Something in the scene: its lower-left corner, its motion, its size and its tint. */
public class Entity {
    public final Vec2 location;
    public final Vec2 velocity = new Vec2(0, 0);
    public final Vec2 acceleration = new Vec2(0, 0);
    /**
     * Starts at the same corner as location but does not follow it when location moves.
     */
    public final Rectangle bounds;
    /** red, green, blue and alpha, 0 to 1 */
    public final float[] color = {1, 1, 1, 1};

    public Entity(float x, float y, float width, float height) {
        this.location = new Vec2(x, y);
        this.bounds = new Rectangle(x, y, width, height);
    }

    /** Takes the tint from an Android colour int. */
    public void setColor(int color) {
        // Channels 0 to 255 scaled to 0 to 1: 0x80 becomes about 0.502.
        this.color[0] = Color.red(color) / 255f;
        this.color[1] = Color.green(color) / 255f;
        this.color[2] = Color.blue(color) / 255f;
        this.color[3] = Color.alpha(color) / 255f;
    }
}
