/*
 * Drives a wallpaper from Scenes.create one frame at a time, without its render thread, to check
 * falling and wrapping, rotation, tilt drift, touch pushes and how each settings key takes effect.
 * Each test first runs Scenes.runBehindCheck to build the entities and set the state to Running,
 * then moves entities or changes settings and calls drawFrame or onTouch directly, so an option
 * can be flipped between two frames.
 */
package snowflake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import app.resources.StringResourceIds;
import core.Services;
import scene.Entity;
import scene.ScreenInfo;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own wallpaper, though
     * static state such as Services.graphics.deltaTime and ThemeColors carries over.
     */
    private final SnowFlakeWallpaper wallpaper = Scenes.create(480, 800);
    private final SharedPreferences settings = Scenes.settings();

    /**
     * Boolean and Integer values go in as such and anything else is cast to String, so other types
     * throw ClassCastException. The commit comes first so the value is stored before the wallpaper
     * is handed the key.
     */
    private void change(String key, Object value) {
        final SharedPreferences.Editor editor = settings.edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, (String) value);
        editor.commit();
        wallpaper.onSharedPreferenceChanged(settings, key);
    }

    private static int color(Entity entity) {
        // Entities hold red, green, blue, alpha at indexes 0 to 3, while Color.argb takes alpha
        // first; all four at 255 gives Color.WHITE.
        return Color.argb(entity.color[3], entity.color[0], entity.color[1], entity.color[2]);
    }

    @Test
    public void appStringReadsThroughItsResourceId() {
        assertEquals("Unknown issue with Google Play services.",
                wallpaper.service.getString(StringResourceIds.common_google_play_services_unknown_issue));
    }

    @Test
    public void snowFallsComesBackAtTheTopSpinsOnlyWithRotationAndSpritesTwinkle() {
        Scenes.runBehindCheck(wallpaper);
        final Flake flake = wallpaper.flakes[0];
        // Places the flake so that location.y plus its height is 1, one step from falling off the
        // bottom, after which it is expected back at the screen height.
        flake.location.set(200, 1 - flake.bounds.height);
        final Floater floater = wallpaper.floaters[0];
        floater.location.set(200, 1 - floater.bounds.height);
        final SnowSprite sprite = wallpaper.fallingSprites[0];
        final float peak = sprite.scaleEnd, rotation = flake.rotation;

        // A delta equal to the sprite's scale duration lets one frame run the twinkle tween to its
        // end, so currentScale should reach scaleEnd.
        Services.graphics.deltaTime = sprite.scaleDuration;
        wallpaper.drawFrame();
        assertEquals(ScreenInfo.getHeight(), flake.location.y, 0);
        assertEquals(ScreenInfo.getHeight(), floater.location.y, 0);
        assertNotEquals(rotation, flake.rotation);
        assertEquals(peak, sprite.currentScale, 0);

        Services.graphics.deltaTime = 0.1f;
        change("flake_rotation", false);
        final float y = flake.location.y, spun = flake.rotation, floaterY = floater.location.y;
        wallpaper.drawFrame();
        assertTrue(flake.location.y < y);
        assertNotEquals(floaterY, floater.location.y);
        assertEquals(spun, flake.rotation, 0);
        // the tween runs back towards 0
        assertTrue(sprite.currentScale < peak);
    }

    @Test
    public void flakesDriftWithTheTiltOnlyWithTheAccelerometer() {
        Scenes.runBehindCheck(wallpaper);
        // An x reading of -5, with the 0.1 delta Scenes.create set, moves the flake from 200 to
        // 210 in one frame, against the reading's sign.
        Services.input.onSensorChanged(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {-5, 0, 8}).build());
        final Flake flake = wallpaper.flakes[0];
        flake.location.x = 200;
        wallpaper.drawFrame();
        assertEquals(210, flake.location.x, 0.01);

        // With the accelerometer off, the next frame leaves x at 210.
        change("flake_accelerometer", false);
        wallpaper.drawFrame();
        assertEquals(210, flake.location.x, 0.01);
    }

    @Test
    public void touchPushesNearFlakesAwayOnlyWithTouchOnAndOnceRunning() {
        // Before runBehindCheck the wallpaper is not running, and onTouch returns false.
        assertFalse(wallpaper.onTouch(240, 400, 0, 0));
        Scenes.runBehindCheck(wallpaper);
        final Flake near = wallpaper.flakes[0], far = wallpaper.flakes[1];
        // Centres the near flake at (250, 400), 10 to the right of the touch at (240, 400), so the
        // push should point along +x with no y part; the far flake at the origin is out of reach.
        near.location.set(250 - near.bounds.width / 2, 400 - near.bounds.height / 2);
        far.location.set(0, 0);

        change("flake_touch", false);
        wallpaper.onTouch(240, 400, 0, 0);
        assertEquals(0, near.velocity.len(), 0);

        change("flake_touch", true);
        wallpaper.onTouch(240, 400, 0, 0);
        assertTrue(near.velocity.x > 0);
        assertEquals(0, near.velocity.y, 0.01);
        assertEquals(0, far.velocity.len(), 0);
    }

    @Test
    public void settingsChangesTakeEffectAsEachKeySays() {
        Scenes.runBehindCheck(wallpaper);
        change("theme", "4");
        // A theme change sends the state back to Setup, so the scene is rebuilt before its colours
        // are read.
        assertEquals(SnowFlakeWallpaper.EngineState.Setup, wallpaper.state);
        Scenes.runBehindCheck(wallpaper);
        assertEquals(Color.rgb(164, 35, 183), color(wallpaper.backdrop));
        assertEquals(Color.WHITE, color(wallpaper.flakes[0]));

        // custom colours are ignored while they are off
        change("theme_custom_flake", Color.RED);
        change("theme_custom_background", Color.GREEN);
        assertEquals(Color.WHITE, ThemeColors.flakeColor);
        // Neither colour key rebuilds the scene while custom colours are off.
        assertEquals(SnowFlakeWallpaper.EngineState.Running, wallpaper.state);
        change("theme_custom_color", true);
        change("flake_number", "7");
        Scenes.runBehindCheck(wallpaper);
        assertEquals(Color.GREEN, color(wallpaper.backdrop));
        assertEquals(Color.RED, color(wallpaper.flakes[0]));
        assertEquals(7, wallpaper.flakes.length);

        change("flake_speed", "2.5");
        change("fps", "10");
        change("flake_touch", false);
        change("flake_rotation", false);
        change("flake_accelerometer", false);
        // These keys apply in place, without a return to Setup.
        assertEquals(SnowFlakeWallpaper.EngineState.Running, wallpaper.state);
        assertEquals(2.5f, wallpaper.flakeSpeed, 0);
        // An fps of 10 gives a frame delay of 1000 / 10 = 100 ms.
        assertEquals(100, wallpaper.frameDelayMs);
        assertFalse(wallpaper.touchEnabled || wallpaper.rotationEnabled || wallpaper.accelerometerEnabled);
    }
}
