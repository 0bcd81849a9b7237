/*
 * Tests the gallery grid, the photo screen and ImageCache on a 360 by 640 dp screen at xxhdpi,
 * which is 1080 px wide. Each test starts from a new cache, so drawables cached by one test can't
 * answer another. Images decode on the cache's background thread, so every check on a drawable
 * comes after finishLoads.
 */
package com.myapp.Butterfly.Wallpaper.Hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gallery screen, the image cache its photos load through, and the photo screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryTest {

  /**
   * Asset path of gallery position 0, built the way Gallery88464_Content builds it from the
   * gallery_0 folder.
   */
  static final String FIRST = "Gallery88464/gallery_0/butterfly_1.jpg";

  @Before
  public void newCache() {
    // ImageCache.get keeps its first instance for good; clearing it makes the next get build a
    // cache with an empty LruCache.
    ImageCache.instance = null;
  }

  /** Waits for the cache's background loads, then runs what they handed to the main thread. */
  static void finishLoads(Context context) throws Exception {
    // The executor has one thread, so this empty task's future completes only after every load
    // queued before it; idling the main looper then runs the posted cache.put and callback.
    ImageCache.get(context).executor.submit(() -> { }).get();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void galleryShowsTitleAndAGridTileWithImageForEachPhoto() throws Exception {
    Gallery88464 gallery = Robolectric.buildActivity(Gallery88464.class).setup().get();
    assertEquals("Butterflies", gallery.getSupportActionBar().getTitle());

    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    GridLayoutManager grid = (GridLayoutManager) recycler.getLayoutManager();
    assertEquals(3, grid.getSpanCount()); // 1080 px wide: 3 columns of 360 px
    assertEquals(3, recycler.getChildCount());
    assertEquals(6, grid.getLeftDecorationWidth(recycler.getChildAt(1))); // 4 dp at 3x, halved

    finishLoads(gallery);
    for (int i = 0; i < 3; i++) {
      ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
      assertEquals(360, thumbnail.getLayoutParams().width);
      assertNotNull(thumbnail.getDrawable());
      // A null tag shows that ThumbnailLoadCallback ran for this tile and cleared the tag after
      // setting the drawable.
      assertNull(thumbnail.getTag());
    }
    // The photo is cached by now, so loadDrawable returns at once and never uses the null
    // callback; assertSame shows the tile holds that very drawable.
    assertSame(((ImageView) recycler.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable(),
        ImageCache.get(gallery).loadDrawable(FIRST, null));
  }

  @Test
  public void tapOpensThatPhotoWhoseUpArrowLeadsBackToTheGallery() throws Exception {
    Gallery88464 gallery = Robolectric.buildActivity(Gallery88464.class).setup().get();
    ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();
    // Tile 1 is tapped, so the started intent carries position 1, which is butterfly_2.jpg below.
    Intent open = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Gallery88464_Content.class.getName(), open.getComponent().getClassName());
    assertEquals(1, open.getIntExtra("index_position", -1));
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // The photo screen is built from the very intent the gallery started, as the system would
    // start it.
    Gallery88464_Content content = Robolectric.buildActivity(Gallery88464_Content.class, open).setup().get();
    finishLoads(content);
    assertSame(ImageCache.get(content).loadDrawable("Gallery88464/gallery_0/butterfly_2.jpg", null),
        ((ImageView) content.findViewById(R.id.photo)).getDrawable());
    // The up arrow shows because activity_001_classes names an existing class, which the up intent
    // below shows to be Gallery88464.
    assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
        content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

    // Home goes through AndromoActivity.onOptionsItemSelected, which opens the first parent with
    // FLAG_ACTIVITY_CLEAR_TOP.
    shadowOf(content).clickMenuItem(android.R.id.home);
    Intent up = shadowOf(content).getNextStartedActivity();
    assertEquals(Gallery88464.class.getName(), up.getComponent().getClassName());
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  @Test
  public void cacheAnswersLaterThenAtOnceAndTheCallbackSkipsAViewWaitingForAnotherFile() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    ImageView reused = new ImageView(context);
    reused.setTag("another file");

    // Nothing is cached yet, so null comes back and a decode is queued; the view's tag names
    // another file, as a recycled tile's would, so the callback must leave it alone.
    assertNull(ImageCache.get(context).loadDrawable(FIRST, new ThumbnailLoadCallback(reused, FIRST)));
    finishLoads(context);
    assertNull(reused.getDrawable());
    assertEquals("another file", reused.getTag());

    // The decode was cached even though the callback skipped the view, so this call returns it at
    // once.
    BitmapDrawable cached = ImageCache.get(context).loadDrawable(FIRST, null);
    assertEquals(120, cached.getBitmap().getWidth());
    // A missing asset fails to open in the background, so nothing is cached and null comes back.
    assertNull(ImageCache.get(context).loadDrawable("Gallery88464/gallery_0/missing.jpg", null));
    finishLoads(context); // a missing asset never reaches its (here null) callback
  }
}
