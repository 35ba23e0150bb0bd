package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that Robolectric 4.18.1's wallpaper shadow names in its method
 * signatures. Android 15 has no such class, so without this one the shadow can't load and the
 * phone's WallpaperManager fails. Nothing calls it on Android 15.
 */
public final class WallpaperDescription {
}
