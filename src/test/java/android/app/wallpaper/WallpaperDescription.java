// Host gap: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 type, which SDK 35 lacks,
// so WallpaperManager fails to load without it. Only the type is needed.
package android.app.wallpaper;

/**
 * The package and class name must match the platform type exactly for it to resolve.
 */
public final class WallpaperDescription {
}
