package graphics;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import geom.Vec3;
import scene.ScreenInfo;

/** An orthographic camera showing viewWidth x viewHeight of the scene, centred on position, y up. */
public class ScreenCamera {
    public float viewWidth, viewHeight;
    public final Vec3 position = new Vec3();
    public final Matrix4 projection = new Matrix4();
    private final Matrix4 inverse = new Matrix4();

    public ScreenCamera(float viewWidth, float viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void update() {
        // With position (240, 400) and a 480 x 800 view, x runs 0 to 480 and y 0 to 800.
        projection.setToOrtho(position.x - viewWidth / 2, position.x + viewWidth / 2,
                position.y - viewHeight / 2, position.y + viewHeight / 2, -1, 1);
        // unproject uses the projection of the last update(); call it after moving or resizing.
        inverse.set(projection).inv();
    }

    /** Turns a point in surface pixels, y down, into scene coordinates in place. */
    public void unproject(Vector3 point) {
        // Pixels to -1..1, then back through the inverse: (240, 400) on a 480 x 800 display gives
        // (0, 0), the camera's position.
        point.set(2 * point.x / ScreenInfo.getDisplayWidth() - 1, 1 - 2 * point.y / ScreenInfo.getDisplayHeight(), 0)
                .prj(inverse);
    }
}
