package com.myapp.Butterfly.Wallpaper.Hd;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Receives a drawable that ImageCache loaded later. A recycled view may by then wait for another
 * file, so the drawable is only set while the view's tag still names this file; the tag is then
 * cleared, as it is for a drawable the cache returns at once.
 */
public class ThumbnailLoadCallback {

  private final ImageView imageView;
  private final String fileName;

  public ThumbnailLoadCallback(ImageView imageView, String fileName) {
    this.imageView = imageView;
    this.fileName = fileName;
  }

  public void onDrawableLoaded(BitmapDrawable drawable) {
    if (fileName.equals(imageView.getTag())) {
      imageView.setImageDrawable(drawable);
      imageView.setTag(null);
    }
  }
}
