package scene;

/**
 * The scene's size in the current orientation, built from a base size given in landscape, and the
 * surface's size in pixels.
 */
public final class ScreenInfo {
    public static boolean landscape;
    /** The display's rotation, 0 to 3. */
    public static int rotation;
    private static int baseWidth, baseHeight, displayWidth, displayHeight;

    public static void setBaseSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
    }

    public static void setLandscape(boolean landscape) {
        ScreenInfo.landscape = landscape;
    }

    public static void setRotation(int rotation) {
        ScreenInfo.rotation = rotation;
    }

    public static void setDisplaySize(int width, int height) {
        // Surface pixels, set by the render thread before the wallpaper's onSurfaceChanged.
        displayWidth = width;
        displayHeight = height;
    }

    public static int getWidth() {
        // Base 800 x 480 gives width 800 in landscape; in portrait the width is 480 and the height
        // 800.
        return landscape ? baseWidth : baseHeight;
    }

    public static int getHeight() {
        return landscape ? baseHeight : baseWidth;
    }

    public static int getDisplayWidth() {
        return displayWidth;
    }

    public static int getDisplayHeight() {
        return displayHeight;
    }
}
