package android.app.wallpaper;

/**
 * Test host only: the android-all 15 jar's WallpaperManager refers to this class of a later
 * platform, which the jar lacks; Robolectric needs it present to load WallpaperManager.
 */
public final class WallpaperDescription {
}
