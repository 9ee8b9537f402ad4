package snowflake;

import render.ImageRegion;

/** The wallpaper's images, loaded from the app's assets as GL textures. */
public class SnowTextures {
    public ImageRegion backdrop, floater, sprite;
    public ImageRegion flake0, flake1, flake2, flake3, flake4, flake5, flake6, flake7, flake8, flake9;

    /** Needs the GL context and Services.files. */
    public void load() {
        // Each makes a GL texture, so this runs on the render thread; an unreadable asset throws
        // and leaves the later fields null.
        backdrop = new ImageRegion("backdrop.png");
        floater = new ImageRegion("floater.png");
        sprite = new ImageRegion("sprite.png");
        flake0 = new ImageRegion("flake0.png");
        flake1 = new ImageRegion("flake1.png");
        flake2 = new ImageRegion("flake2.png");
        flake3 = new ImageRegion("flake3.png");
        flake4 = new ImageRegion("flake4.png");
        flake5 = new ImageRegion("flake5.png");
        flake6 = new ImageRegion("flake6.png");
        flake7 = new ImageRegion("flake7.png");
        flake8 = new ImageRegion("flake8.png");
        flake9 = new ImageRegion("flake9.png");
    }

    /** Linear filtering when smooth, nearest when not, for every texture. */
    public void setSmooth(boolean smooth) {
        // Needs load() first; before it every field is null.
        for (ImageRegion region : new ImageRegion[] {backdrop, floater, sprite, flake0, flake1, flake2,
                flake3, flake4, flake5, flake6, flake7, flake8, flake9}) {
            // Each call binds its texture, so the last one stays bound.
            region.setSmooth(smooth);
        }
    }
}
