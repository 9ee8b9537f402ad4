package snowflake;

import android.service.wallpaper.WallpaperService;

import backend.WallpaperEngine;

/** The live wallpaper service that the manifest declares. */
public class SnowFlakeService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        // Each engine, preview or home screen, gets a wallpaper of its own.
        return new WallpaperEngine(this, new SnowFlakeWallpaper(this));
    }
}
