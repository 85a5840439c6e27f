// Host stand-in, on the start's and tests' class path only: an Android 16 type that Robolectric
// 4.18.1's wallpaper shadow names but SDK 35's android-all lacks. Without it WallpaperManager cannot
// load under Robolectric at SDK 35; nothing calls it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
