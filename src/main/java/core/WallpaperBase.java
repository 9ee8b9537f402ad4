package core;

import backend.WallpaperCallbacks;

/**
 * A wallpaper as the engine runs it: onCreate() once GL is up on the render thread, then
 * drawFrame() over and over while it is visible.
 */
public abstract class WallpaperBase implements WallpaperCallbacks {
    /**
     * Called on the render thread with the GL context current.
     */
    public abstract void onCreate();

    public abstract void drawFrame();
}
