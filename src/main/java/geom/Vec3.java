package geom;

import com.badlogic.gdx.math.Vector3;

/** A point in the scene; set(x, y, z) returns the vector itself. */
public class Vec3 extends Vector3 {
    /**
     * Starts at 0, 0, 0.
     */
    public Vec3() {
    }

    public Vec3(float x, float y, float z) {
        super(x, y, z);
    }
}
