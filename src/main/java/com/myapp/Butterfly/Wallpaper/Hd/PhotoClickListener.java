package com.myapp.Butterfly.Wallpaper.Hd;

/**
 * Told of a tap on a photo, by its adapter position.
 */
public interface PhotoClickListener {
  void onItemClick(int position);
}
