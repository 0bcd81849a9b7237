package com.myapp.Butterfly.Wallpaper.Hd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as the launcher does, through the manifest's launcher intent,
 * and prints what the started screen shows. Run it with the README's start command; its name keeps
 * it out of the ordinary test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    android.content.Context app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity screen = Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    ImageCache.get(app).executor.submit(() -> { }).get();
    shadowOf(Looper.getMainLooper()).idle();

    System.out.println("Started " + screen.getLocalClassName() + ": \"" + screen.getTitle() + "\"");
    RecyclerView recycler = screen.findViewById(R.id.recycler);
    String[] files = app.getResources().getStringArray(R.array.Gallery88464_photo_index_files);
    for (int i = 0; i < recycler.getChildCount(); i++) {
      View tile = recycler.getChildAt(i);
      Drawable image = ((ImageView) tile.findViewById(R.id.thumbnail)).getDrawable();
      System.out.println("  photo " + (i + 1) + ": " + files[recycler.getChildAdapterPosition(tile)]
          + (image == null ? ", no image" : ", image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight())
          + " at " + tile.getLeft() + "," + tile.getTop());
    }
  }
}
