/*
 * Stand-in for a class of Android 16 that Robolectric 4.18.1's ShadowWallpaperManager names in a
 * method signature. SDK 35 lacks it, so without this empty class WallpaperManager fails to load
 * under Robolectric. Nothing uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
