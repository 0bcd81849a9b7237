package com.myapp.Butterfly.Wallpaper.Hd;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the screens the app moves between.
 */
public final class Navigator {

  private Navigator() {
  }

  public static void open(Activity activity, Intent intent) {
    activity.startActivity(intent);
  }
}
