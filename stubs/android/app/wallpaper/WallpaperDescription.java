package android.app.wallpaper;

/**
 * Stand-in for Android 16's WallpaperDescription, on the test class path only: Robolectric
 * 4.18.1's WallpaperManager shadow names this class, which SDK 35's android-all lacks, so
 * WallpaperManager cannot load under it without one. It holds nothing; the app never uses it.
 */
public final class WallpaperDescription
{
}
