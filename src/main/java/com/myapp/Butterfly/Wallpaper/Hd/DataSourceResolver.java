package com.myapp.Butterfly.Wallpaper.Hd;

import android.content.Context;

/**
 * Finds a screen's data source: the bundled asset array named after the screen's class
 * (Gallery88464 reads Gallery88464_photo_files).
 */
public final class DataSourceResolver {

  private DataSourceResolver() {
  }

  /** Returns the array's resource id, or 0 when the screen has none. */
  public static int resolve(Context context) {
    return context.getResources().getIdentifier(
        context.getClass().getSimpleName() + "_photo_files", "array", context.getPackageName());
  }
}
