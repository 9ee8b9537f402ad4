/*
 * Makes the system's calls in their real order (create, surface created, surface changed,
 * visible), then touches and tilts the running wallpaper and prints what it reached instead of
 * asserting.
 */
package snowflake;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import backend.WallpaperEngine;
import core.Services;
import scene.ScreenInfo;

/**
 * Starts the wallpaper as shipped, doing the system's part under Robolectric: creates the service
 * and its engine, hands it a 1080x1920 surface, shows it, touches and tilts it, hides it and
 * destroys it, printing what the wallpaper did. Run by: mvn -q test -Dtest=StartWallpaper
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {
    @Test
    public void start() throws InterruptedException {
        final SnowFlakeService service = Robolectric.setupService(SnowFlakeService.class);
        final SensorManager sensors = service.getSystemService(SensorManager.class);
        final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registering the accelerometer with the shadow SensorManager gives the engine a sensor to
        // find, and lets sendSensorEventToListeners reach any listener it registered.
        shadowOf(sensors).addSensor(accelerometer);

        final WallpaperEngine engine = (WallpaperEngine) service.onCreateEngine();
        final SnowFlakeWallpaper wallpaper = (SnowFlakeWallpaper) engine.wallpaper;
        final SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        // Fixed sleeps give the render thread time to draw; the printout shows whatever state it
        // reached by then.
        Thread.sleep(500);
        // The touch lands at the centre of the 1080x1920 surface.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {3, 0, 9}).build());
        Thread.sleep(200);
        // Masking with 0xFFFFFF drops the alpha byte so %06X prints six hex digits of red, green
        // and blue.
        System.out.printf("%s shown on %dx%d: state %s, scene built %b, textures loaded %b, background #%06X,"
                + " %d flakes, %d ms a frame, accelerometer x %.1f%n", service.getPackageName(),
                ScreenInfo.getDisplayWidth(), ScreenInfo.getDisplayHeight(), wallpaper.state, wallpaper.flakes != null,
                wallpaper.renderConfig.flake0 != null, ThemeColors.background & 0xFFFFFF, wallpaper.flakeCount,
                wallpaper.frameDelayMs, Services.input.getAccelerometerX());

        // Teardown follows the system's order; visible is read afterwards to show the hide took
        // effect.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        System.out.printf("hidden and destroyed: visible %b%n", wallpaper.visible);
    }
}
