package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which the
 * SDK 35 jar lacks, so WallpaperManager would fail to load without it.
 */
public class WallpaperDescription {
}
