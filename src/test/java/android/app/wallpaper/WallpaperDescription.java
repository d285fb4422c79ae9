package android.app.wallpaper;

/**
 * Host part: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class, which the
 * SDK 35 runtime lacks, so WallpaperManager cannot load without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
