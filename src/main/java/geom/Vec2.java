package geom;

import com.badlogic.gdx.math.Vector2;

/** A point or direction in the scene's plane. */
public class Vec2 extends Vector2 {
    /**
     * add, scl and mulAdd change this vector in place and return it.
     */
    public Vec2(float x, float y) {
        super(x, y);
    }
}
