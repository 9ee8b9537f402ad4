package backend;

/** What the engine tells the wallpaper about its surface, visibility, offsets and desired size. */
public interface WallpaperCallbacks {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed();

    void onVisibilityChanged(boolean visible);

    /**
     * Offsets run 0 to 1 across the home screens, steps are per screen, x and y in pixels.
     */
    void onOffsetsChanged(float offsetX, float offsetY, float stepX, float stepY, int x, int y);

    void onDesiredSizeChanged(int desiredWidth, int desiredHeight);

    void onDestroy();
}
