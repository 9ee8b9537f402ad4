/*
 * Robolectric tests that drive a WallpaperEngine through its callbacks, with a SnowFlakeWallpaper
 * behind it. They check that settings reach the running wallpaper, that touches arrive in scene
 * coordinates, that tilt follows the accelerometer axis for the display rotation, and that a
 * surface change rebuilds only on an orientation change. The render thread really runs, so the
 * checks poll with await or sleep.
 */
package snowflake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static snowflake.Scenes.await;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import backend.WallpaperEngine;
import scene.ScreenInfo;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private WallpaperEngine engine;

    @After
    public void destroy() {
        // Hides first, then destroys the surface, which joins the render thread, then destroys the
        // engine.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onDestroy();
    }

    @Test
    public void startReadsSettingsLoadsTexturesAndDrawsWhileVisible() throws InterruptedException {
        Scenes.settings().edit().putString("theme", "3").putString("flake_number", "20").putString("fps", "20")
                .putBoolean("smooth", true).commit();
        engine = Scenes.startEngine(480, 800);
        final SnowFlakeWallpaper wallpaper = (SnowFlakeWallpaper) engine.wallpaper;
        // An fps of 20 gives 1000 / 20 = 50 ms between frames.
        await(() -> wallpaper.frameDelayMs == 50);
        assertEquals(Color.rgb(43, 164, 248), ThemeColors.background);
        assertEquals(20, wallpaper.flakeCount);
        assertEquals(GLES20.GL_LINEAR, wallpaper.renderConfig.flake0.filter);

        // each frame runs setup(), which applies "smooth" before its package check
        engine.onVisibilityChanged(true);
        Scenes.settings().edit().putBoolean("smooth", false).commit();
        await(() -> wallpaper.renderConfig.flake0.filter == GLES20.GL_NEAREST);
        // While hidden the render thread waits and runs no setup, so the smooth change below is
        // still not applied after 300 ms.
        engine.onVisibilityChanged(false);
        Thread.sleep(100);
        Scenes.settings().edit().putBoolean("smooth", true).commit();
        Thread.sleep(300);
        assertEquals(GLES20.GL_NEAREST, wallpaper.renderConfig.flake0.filter);
    }

    @Test
    @Config(qualifiers = "land")
    public void touchReachesOnTouchAsTheScenePointUnderIt() throws InterruptedException {
        engine = Scenes.startEngine(1600, 960);
        final SnowFlakeWallpaper wallpaper = Scenes.runHidden(engine);
        final Flake flake = wallpaper.flakes[0];
        // Puts the flake's centre at y 360 and its left edge at x 200, so a touch at 200, 360
        // gives a positive dx and a push to the right.
        flake.location.set(200, 360 - flake.bounds.height / 2);
        // a preview shown and destroyed meanwhile keeps no hold on the touches
        final WallpaperEngine preview = Scenes.startEngine(1600, 960);
        Scenes.runHidden(preview);
        preview.onSurfaceDestroyed(preview.getSurfaceHolder());
        preview.onDestroy();
        // Showing it again makes this engine's Input the global one again.
        engine.onVisibilityChanged(true);

        // The pixel 400, 240 is a quarter of the way in from the left and from the top of the 1600
        // x 960 surface; the test expects scene point 200, 360.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 240, 0));
        await(() -> wallpaper.touchPos.epsilonEquals(200, 360, 0, 0.01f));
        await(() -> flake.velocity.x > 0);
    }

    @Test
    public void tiltFollowsTheAccelerometerAxisOfTheDisplayRotation() throws InterruptedException {
        final WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        shadowOf(windows.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        final SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        engine = Scenes.startEngine(480, 800);
        final SnowFlakeWallpaper wallpaper = Scenes.runHidden(engine);
        engine.onVisibilityChanged(true);

        // At ROTATION_90 the expected tilt is 5, the reading's y value, not its x of 2.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {2, 5, 7}).build());
        await(() -> wallpaper.tilt == 5);
        // ROTATION_90 has the value 1.
        assertEquals(1, ScreenInfo.rotation);
    }

    @Test
    public void surfaceChangeRebuildsOnlyForANewOrientation() throws InterruptedException {
        engine = Scenes.startEngine(480, 800);
        await(() -> ScreenInfo.getDisplayWidth() == 480);
        Thread.sleep(200);
        final SnowFlakeWallpaper wallpaper = Scenes.runBehindCheck((SnowFlakeWallpaper) engine.wallpaper);

        // The same size in the same orientation keeps the wallpaper Running.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
        Thread.sleep(300);
        assertEquals(SnowFlakeWallpaper.EngineState.Running, wallpaper.state);

        // The land qualifier plus a swapped size is a new orientation, so the wallpaper goes back
        // to Setup.
        RuntimeEnvironment.setQualifiers("+land");
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 800, 480);
        await(() -> wallpaper.state == SnowFlakeWallpaper.EngineState.Setup);
    }
}
