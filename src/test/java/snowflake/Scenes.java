package snowflake;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.WallpaperEngine;
import core.Services;
import graphics.ScreenCamera;
import render.SpriteRenderer;
import scene.ScreenInfo;

/** Starts the wallpaper through its service and engine, and runs its scene behind the package check. */
final class Scenes {
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The service's engine, created with its render thread on a surface of the given size. */
    static WallpaperEngine startEngine(int width, int height) {
        final WallpaperEngine engine = (WallpaperEngine) Robolectric.setupService(SnowFlakeService.class).onCreateEngine();
        final SurfaceHolder holder = engine.getSurfaceHolder();
        // Reset so that await in runHidden sees the render thread's first frame by deltaTime
        // rising above zero.
        Services.graphics.deltaTime = 0;
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        return engine;
    }

    /**
     * Shows the engine until its first frame, hides it, waits for that frame to end, and runs the
     * scene behind the check, still hidden.
     */
    static SnowFlakeWallpaper runHidden(WallpaperEngine engine) throws InterruptedException {
        engine.onVisibilityChanged(true);
        await(() -> Services.graphics.deltaTime > 0);
        engine.onVisibilityChanged(false);
        // Gives the frame still in progress on the render thread time to end before the scene is
        // changed from this thread.
        Thread.sleep(100);
        return runBehindCheck((SnowFlakeWallpaper) engine.wallpaper);
    }

    /** A wallpaper created as the render thread creates it, without the thread, on a surface of that size. */
    static SnowFlakeWallpaper create(int width, int height) {
        final WallpaperEngine engine = (WallpaperEngine) Robolectric.setupService(SnowFlakeService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        final SnowFlakeWallpaper wallpaper = (SnowFlakeWallpaper) engine.wallpaper;
        wallpaper.onCreate();
        ScreenInfo.setDisplaySize(width, height);
        wallpaper.onSurfaceChanged(width, height);
        // A fixed 0.1 s step that the scene tests rely on for exact distances.
        Services.graphics.deltaTime = 0.1f;
        return wallpaper;
    }

    /** What setup() does after its package check. */
    static SnowFlakeWallpaper runBehindCheck(SnowFlakeWallpaper wallpaper) {
        // The camera spans the screen and is centred on its middle.
        ScreenInfo.setBaseSize(800, 480);
        wallpaper.viewport = new ScreenCamera(ScreenInfo.getWidth(), ScreenInfo.getHeight());
        wallpaper.viewport.position.set(ScreenInfo.getWidth() / 2, ScreenInfo.getHeight() / 2, 0);
        wallpaper.viewport.update();
        // Reused on later calls, since tests run this more than once on one wallpaper.
        if (wallpaper.batch == null) wallpaper.batch = new SpriteRenderer();
        wallpaper.batch.setProjectionMatrix(wallpaper.viewport.projection);
        // This replaces the entity arrays, so references taken before a rerun are stale.
        wallpaper.createEntities();
        // Set last, only once the entities exist.
        wallpaper.state = SnowFlakeWallpaper.EngineState.Running;
        return wallpaper;
    }

    /**
     * Polls every 5 ms and fails with "timed out" after 5 s. An interrupt also fails the test.
     */
    static void await(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
