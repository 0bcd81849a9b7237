/*
 * Tests the long-press menu on gallery tiles and setting a photo as wallpaper: the copy into a
 * folder under Pictures, the storage permission request with code 2, the rationale dialog, and
 * WallpaperManager as the last resort when neither the chooser nor ACTION_SET_WALLPAPER resolves.
 * Each test opens a new Gallery88464. ProviderTest reuses longPress and copy.
 */
package com.myapp.Butterfly.Wallpaper.Hd;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The long-press menu, and setting a photo as wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

  /**
   * Permission array passed to onRequestPermissionsResult, as the system would return it for the
   * request.
   */
  static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};

  Gallery88464 gallery;

  @Before
  public void openGallery() {
    gallery = Robolectric.buildActivity(Gallery88464.class).setup().get();
  }

  /** Builds the context menu that a long press on the tile at this position shows. */
  static ContextMenuBuilder longPress(Gallery88464 gallery, int position) {
    // createContextMenu fills this builder through the tile's context-menu listener, as a real
    // long press would.
    ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
    ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).createContextMenu(menu);
    return menu;
  }

  void setAsWallpaper(int position) {
    // Menu item 0 is Set as wallpaper.
    gallery.onContextItemSelected(longPress(gallery, position).getItem(0));
  }

  static File copy(String name) {
    // Copies land in Pictures/Butterfly Wallpaper Hd/, and copy("") gives that folder itself.
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "Butterfly Wallpaper Hd/" + name);
  }

  @Test
  public void longPressOffersWallpaperAndShareForThatPhoto() {
    ContextMenuBuilder menu = longPress(gallery, 2);
    assertEquals("Photo", menu.getHeaderTitle().toString());
    assertEquals(2, menu.size());
    MenuItem wallpaper = menu.getItem(0);
    MenuItem share = menu.getItem(1);
    assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
    // Both items share item id 2 and differ only in group, 1 for wallpaper and 3 for share, so the
    // item id alone can't tell them apart.
    assertEquals(1, wallpaper.getGroupId());
    assertEquals(2, wallpaper.getItemId());
    assertEquals("Share", share.getTitle().toString());
    assertEquals(3, share.getGroupId());
    assertEquals(2, share.getItemId());
  }

  @Test
  public void grantedWallpaperCopiesThePhotoAndOpensTheSetAsChooser() throws Exception {
    shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    setAsWallpaper(1);

    // The first copy is named wallpaper.jpg and must hold the tapped photo's exact bytes.
    File copy = copy("wallpaper.jpg");
    byte[] photo = gallery.getAssets().open("Gallery88464/gallery_0/butterfly_2.jpg").readAllBytes();
    assertArrayEquals(photo, Files.readAllBytes(copy.toPath()));
    // The copy is announced to the media scanner by broadcast, and a MediaStore row is inserted
    // with the copy's path in its DATA column.
    Intent scan = shadowOf(gallery.getApplication()).getBroadcastIntents().get(0);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    assertEquals(copy.getPath(), scan.getData().getPath());
    assertEquals(copy.getPath(), shadowOf(gallery.getContentResolver()).getInsertStatements().get(0)
        .getContentValues().getAsString(MediaStore.Images.Media.DATA));

    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("Set as", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
    Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    // ACTION_ATTACH_DATA carries the content URI of that MediaStore row, not a file path.
    assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

    // A second set finds wallpaper.jpg already there and writes wallpaper1.jpg, so the earlier
    // copy stays.
    setAsWallpaper(1);
    assertTrue(copy("wallpaper1.jpg").exists());
  }

  @Test
  public void withoutPermissionItAsksWithCode2AndOnlyAGrantedAnswerGoesOn() {
    setAsWallpaper(0);
    // Without WRITE_EXTERNAL_STORAGE nothing is copied yet, and the request goes out with code 2.
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);

    // A denied answer copies nothing; only a granted answer to code 2 goes on with the copy of
    // photo 0.
    gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
    assertFalse(copy("wallpaper.jpg").exists());
    gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
    assertTrue(copy("wallpaper.jpg").exists());
  }

  @Test
  public void rationaleDialogAsksForThePermissionOnOk() {
    // With a rationale due, the gallery shows a dialog first and requests nothing until OK is
    // pressed.
    shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
    setAsWallpaper(0);
    assertNull(shadowOf(gallery).getLastRequestedPermission());

    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(gallery.getString(R.string.file_save_permission_request),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The dialog's button handling runs through the main looper's queue, so the looper is idled
    // before the request is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
  }

  @Test
  public void withNoAppForTheChooserNorAPickerWallpaperManagerIsSetAndOnlyThatChangeIsToasted() {
    shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    // checkActivities(true) makes startActivity throw when no activity resolves the intent, and
    // here neither the chooser nor a wallpaper picker resolves.
    shadowOf(gallery.getApplication()).checkActivities(true);
    setAsWallpaper(0);
    // So the gallery sets the bitmap through WallpaperManager itself.
    assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));

    gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    // A second ACTION_WALLPAPER_CHANGED shows no toast, so only the change the gallery made is
    // reported and the count stays at 1.
    gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ShadowToast.shownToastCount());
  }
}
