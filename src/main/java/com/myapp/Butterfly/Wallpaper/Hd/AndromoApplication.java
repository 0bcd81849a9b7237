package com.myapp.Butterfly.Wallpaper.Hd;

import android.app.Application;

/**
 * The app's Application. It keeps the running instance, so that code without a context of its own
 * (FileAssetProvider's messages, WallpaperFallback) can reach the app's resources.
 */
public class AndromoApplication extends Application {

  private static AndromoApplication instance;

  public static AndromoApplication getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }
}
