package com.myapp.Butterfly.Wallpaper.Hd;

import android.app.Activity;
import android.content.Intent;

/**
 * The screen that setting a wallpaper falls back to when no app takes ACTION_ATTACH_DATA: the
 * system's own wallpaper picker.
 */
public final class WallpaperFallback {

  private WallpaperFallback() {
  }

  /** Whether an activity on the device takes ACTION_SET_WALLPAPER. */
  public static boolean isAvailable() {
    return new Intent(Intent.ACTION_SET_WALLPAPER)
        .resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
  }

  public static boolean isSupported() {
    return isAvailable();
  }

  public static void show(Activity activity) {
    activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }
}
