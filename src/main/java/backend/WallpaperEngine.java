/*
 * Connects Android's wallpaper engine callbacks to a WallpaperBase, and splits the work between
 * the main thread and a render thread of its own. Main-thread callbacks write the surface size,
 * visibility and a running flag under the engine's monitor and call notifyAll. The render thread
 * is started in onSurfaceCreated. It sets up EGL, creates the wallpaper, then loops: it takes a
 * snapshot of those flags, passes size changes on, and draws and swaps a frame only while visible.
 * Touches go into this engine's own Input and are drained on the render thread before each frame.
 * stopRendering clears running and joins the thread.
 */
package backend;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import core.Services;
import core.WallpaperBase;
import scene.ScreenInfo;

/**
 * Runs a wallpaper: hands touches and accelerometer readings to its own Services.Input, which it
 * makes Services.input while it creates the wallpaper and whenever it is shown, and draws it on a
 * render thread of its own, with an EGL14 context on the engine's surface, while it is visible.
 */
public class WallpaperEngine extends WallpaperService.Engine {
    public final WallpaperBase wallpaper;
    private final WallpaperService service;
    private final SensorManager sensors;
    /**
     * Each engine owns its Input, so queued touches are never shared between engines; it becomes
     * the global Services.input only when this engine is shown or creates its wallpaper.
     */
    private final Services.Input input = new Services.Input();
    /**
     * Null until onSurfaceCreated, and null again once stopRendering has joined it.
     */
    private Thread renderThread;
    // guarded by this: what the render thread is to do next
    private boolean running, visible, resized;
    private int width, height;

    public WallpaperEngine(WallpaperService service, WallpaperBase wallpaper) {
        // Engine is an inner class of WallpaperService, so its constructor needs the enclosing
        // service instance, given through this qualified super call.
        service.super();
        this.service = service;
        this.wallpaper = wallpaper;
        this.sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onCreate(SurfaceHolder holder) {
        // Without this, the engine is not sent onTouchEvent.
        setTouchEventsEnabled(true);
        // Set on the main thread before any render thread starts, so wallpaper code on that thread
        // can open assets.
        Services.files = service.getAssets();
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Only queues the touch here; the render thread hands it on in processEvents before the
        // next frame.
        input.onTouchEvent(event);
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        // Written without the monitor, but before start(), and Thread.start makes it visible to
        // the new thread.
        running = true;
        renderThread = new Thread(() -> render(holder), "wallpaper render");
        renderThread.start();
    }

    @Override
    public synchronized void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
        this.resized = true;
        notifyAll();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // Whichever engine was shown last owns Services.input, so the home-screen engine takes
            // touches back after a preview.
            Services.input = input;
            sensors.registerListener(input, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        } else {
            // Readings stop while hidden; the listener is added again on the next show.
            sensors.unregisterListener(input);
        }
        wallpaper.onVisibilityChanged(visible);
        // Under the monitor, with notifyAll, so a render thread waiting while hidden wakes and
        // starts drawing.
        synchronized (this) {
            this.visible = visible;
            notifyAll();
        }
    }

    @Override
    public void onOffsetsChanged(float offsetX, float offsetY, float stepX, float stepY, int x, int y) {
        wallpaper.onOffsetsChanged(offsetX, offsetY, stepX, stepY, x, y);
    }

    @Override
    public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
        wallpaper.onDesiredSizeChanged(desiredWidth, desiredHeight);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        // Joins the render thread first, so its EGL surface on this holder is gone before the
        // wallpaper hears of it.
        stopRendering();
        wallpaper.onSurfaceDestroyed();
    }

    @Override
    public void onDestroy() {
        stopRendering();
        // Repeated here for an engine destroyed while still visible.
        sensors.unregisterListener(input);
        wallpaper.onDestroy();
    }

    private void stopRendering() {
        // notifyAll lets a render thread that waits while hidden wake, see that running is false
        // and leave its loop.
        synchronized (this) {
            running = false;
            notifyAll();
        }
        try {
            // Blocks the calling thread until render() has released its EGL surface and context;
            // with renderThread already null, a second call only clears the flag.
            if (renderThread != null) renderThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        renderThread = null;
    }

    /**
     * The render thread: sets up GL, creates the wallpaper, then passes size changes on and draws
     * frames while visible, waiting while hidden, until the surface goes.
     */
    private void render(SurfaceHolder holder) {
        final EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGL14.eglInitialize(display, new int[2], 0, new int[2], 1);
        final EGLConfig[] config = new EGLConfig[1];
        // Asks for 8-bit red, green and blue, a 16-bit depth buffer and GLES 2 support, and takes
        // only the first config that matches.
        EGL14.eglChooseConfig(display, new int[] {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_RENDERABLE_TYPE,
                EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0, config, 0, 1, new int[1], 0);
        final EGLContext context = EGL14.eglCreateContext(display, config[0], EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        final EGLSurface surface = EGL14.eglCreateWindowSurface(display, config[0], holder,
                new int[] {EGL14.EGL_NONE}, 0);
        // From here the context is current on this thread only, so every GL call the wallpaper
        // makes must run here.
        EGL14.eglMakeCurrent(display, surface, surface, context);
        Services.input = input;
        // Both run once for each render thread, which means once each time the surface is created.
        wallpaper.onCreate();
        wallpaper.onSurfaceCreated();
        long lastFrame = System.nanoTime();
        while (true) {
            final boolean sizeChanged, draw;
            final int surfaceWidth, surfaceHeight;
            synchronized (this) {
                // Waits only when there is nothing to do: still running, hidden, and no size
                // change pending.
                while (running && !visible && !resized) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop just as a stop does.
                        running = false;
                    }
                    // the time spent hidden is not a frame's
                    lastFrame = System.nanoTime();
                }
                if (!running) break;
                // The flags are copied under the monitor so the GL work below runs without holding
                // it, and main-thread callbacks never wait on a frame.
                sizeChanged = resized;
                resized = false;
                draw = visible;
                surfaceWidth = width;
                surfaceHeight = height;
            }
            if (sizeChanged) {
                // Set before onSurfaceChanged, so the wallpaper and SpriteRenderer.prepare read
                // the new pixel size.
                ScreenInfo.setDisplaySize(surfaceWidth, surfaceHeight);
                wallpaper.onSurfaceChanged(surfaceWidth, surfaceHeight);
            }
            // Hidden but resized: the size has been passed on, no frame is drawn, and the loop
            // goes back to waiting.
            if (!draw) continue;
            final long now = System.nanoTime();
            // For example, 16,666,667 ns since the last frame gives a deltaTime of about 0.0167 s.
            Services.graphics.deltaTime = (now - lastFrame) / 1e9f;
            lastFrame = now;
            // Touches are handed on before drawFrame, so this frame already sees them.
            input.processEvents();
            wallpaper.drawFrame();
            EGL14.eglSwapBuffers(display, surface);
        }
        // Unbinds first so the surface and context can be destroyed; the display itself stays
        // initialised.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
    }
}
