package com.myapp.Butterfly.Wallpaper.Hd;

/**
 * Build flavour settings. This build is the free flavour.
 */
public final class FlavorConfig {

  private static final boolean PAID = false;

  private FlavorConfig() {
  }

  public static boolean isPaid() {
    return PAID;
  }
}
