package core;

import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLES20;
import android.view.MotionEvent;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** What the engine serves to the wallpaper and its drawing layer. */
public final class Services {
    /** The input of the engine shown last; each engine has its own. */
    public static Input input = new Input();
    /**
     * Shared by every engine; deltaTime is whatever the last render thread to draw set.
     */
    public static final Graphics graphics = new Graphics();
    public static final GL gl = new GL();
    /** The app's assets, set by the engine. */
    public static AssetManager files;

    /** Touches, queued for the render thread, and the last accelerometer reading. */
    public static final class Input implements SensorEventListener {
        private final float[] accelerometer = new float[3];
        /**
         * Filled on the engine's thread and drained on the render thread, hence a concurrent
         * queue.
         */
        private final Queue<int[]> touches = new ConcurrentLinkedQueue<>();
        /**
         * Must be set before processEvents finds a touch in the queue.
         */
        private TouchHandler touchHandler;

        public void setTouchHandler(TouchHandler touchHandler) {
            this.touchHandler = touchHandler;
        }

        public float getAccelerometerX() {
            return accelerometer[0];
        }

        public float getAccelerometerY() {
            return accelerometer[1];
        }

        /** Queues each pointer of the event: x and y in surface pixels, the action, the pointer id. */
        public void onTouchEvent(MotionEvent event) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                // Every pointer gets the event's action, even those that did not change;
                // coordinates are truncated to whole pixels.
                touches.add(new int[] {(int) event.getX(i), (int) event.getY(i), event.getActionMasked(), event.getPointerId(i)});
            }
        }

        /** Hands the queued touches to the touch handler, on the render thread before a frame. */
        public void processEvents() {
            // Drains until empty, so touches queued while draining are handled in this same call.
            for (int[] touch; (touch = touches.poll()) != null;) {
                touchHandler.onTouch(touch[0], touch[1], touch[2], touch[3]);
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only x, y and z are kept.
            System.arraycopy(event.values, 0, accelerometer, 0, 3);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    public static final class Graphics {
        /** Seconds since the last frame, set by the render thread. */
        public float deltaTime;

        public float getDeltaTime() {
            return deltaTime;
        }
    }

    /** GL calls on the current context. */
    public static final class GL {
        /**
         * These need a GL context current on the calling thread.
         */
        public void glClearColor(float red, float green, float blue, float alpha) {
            GLES20.glClearColor(red, green, blue, alpha);
        }

        public void glClear(int mask) {
            GLES20.glClear(mask);
        }
    }
}
