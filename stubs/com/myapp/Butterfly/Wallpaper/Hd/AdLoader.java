/*
 * Stand-in for the ad network's loader. The ad network is not part of this project and is not
 * rebuilt: load() shows no ad, and the ad slot stays empty.
 */
package com.myapp.Butterfly.Wallpaper.Hd;

public final class AdLoader {

  private AdLoader() {
  }

  public static void load() {
  }
}
