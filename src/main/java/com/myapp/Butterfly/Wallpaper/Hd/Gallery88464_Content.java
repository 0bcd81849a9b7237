/*
 * Shows one gallery photo large, picked by the index_position extra and loaded through the
 * app-wide ImageCache. AndromoActivity.onCreate calls setContentView before it returns, so the
 * photo view can be found right after super.onCreate. The up arrow appears only when the first
 * class named in activity_001_classes exists, and it leads there.
 */
package com.myapp.Butterfly.Wallpaper.Hd;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Photo content screen. It shows the gallery photo at the index_position extra, large. Its parent
 * is the photo index screen, which the up arrow leads back to.
 */
public class Gallery88464_Content extends AndromoActivity {

  private static NavigationHelper navigationHelper = new NavigationHelper();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A missing extra means position 0, the first photo; a position outside the array throws
    // ArrayIndexOutOfBoundsException.
    int position = getIntent().getIntExtra("index_position", 0);
    String fileName = "Gallery88464/gallery_0/"
        + getResources().getStringArray(R.array.Gallery88464_photo_files)[position];

    ImageView photo = findViewById(R.id.photo);
    // The tag names the file this view waits for, and ThumbnailLoadCallback sets a drawable only
    // while the tag still matches.
    photo.setTag(fileName);
    ThumbnailLoadCallback callback = new ThumbnailLoadCallback(photo, fileName);
    BitmapDrawable drawable = ImageCache.get(this).loadDrawable(fileName, callback);
    // A cached drawable goes through the same callback, so its tag is cleared too; on null the
    // callback runs later on the main thread.
    if (drawable != null) {
      callback.onDrawableLoaded(drawable);
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_content_main);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery88464_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Content";
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    return navigationHelper.isReachable(this, "material");
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_001_classes);
  }
}
