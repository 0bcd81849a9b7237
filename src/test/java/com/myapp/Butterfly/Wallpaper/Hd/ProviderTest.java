/*
 * Tests sharing from the gallery's long-press menu and the two content providers other apps read
 * through: FileAssetProvider, which serves bundled assets, and the support FileProvider, which
 * serves the wallpaper copy. Each test opens a new Gallery88464 and reads through its
 * ContentResolver, as another app would. Expected bytes come straight from the app's assets, so
 * each check proves that a URI yields that very file.
 */
package com.myapp.Butterfly.Wallpaper.Hd;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Sharing a photo, and the two providers that other apps read through. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

  /**
   * The asset path follows this prefix, so a URI is ASSETS plus folder plus file name.
   */
  static final String ASSETS = "content://com.myapp.Butterfly.Wallpaper.Hd.provider.FileAssetProvider/";

  Gallery88464 gallery;
  ContentResolver resolver;

  @Before
  public void openGallery() {
    gallery = Robolectric.buildActivity(Gallery88464.class).setup().get();
    resolver = gallery.getContentResolver();
  }

  byte[] read(Uri uri) throws Exception {
    try (InputStream in = resolver.openInputStream(uri)) {
      // InputStream.readAllBytes needs Java 9 or later in the test JVM.
      return in.readAllBytes();
    }
  }

  byte[] photo(String name) throws Exception {
    return gallery.getAssets().open("Gallery88464/gallery_0/" + name).readAllBytes();
  }

  @Test
  public void shareSendsTheLongPressedPhotoThatOtherAppsCanOpen() throws Exception {
    // Menu item 1 is Share, and tile 1 holds butterfly_2.jpg.
    gallery.onContextItemSelected(WallpaperTest.longPress(gallery, 1).getItem(1));

    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
    // The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT extra.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals(ASSETS + "Gallery88464/gallery_0/butterfly_2.jpg", stream.toString());
    assertArrayEquals(photo("butterfly_2.jpg"), read(stream));
  }

  @Test
  public void assetProviderDescribesAPhotoAndNamesTheUriOfAMissingOne() throws Exception {
    Uri photo = Uri.parse(ASSETS + "Gallery88464/gallery_0/butterfly_1.jpg");
    assertEquals("image/jpeg", resolver.getType(photo));
    // A query gives one row with the OpenableColumns that a receiving app reads for the file's
    // name and size.
    try (Cursor row = resolver.query(photo, null, null, null, null)) {
      assertTrue(row.moveToFirst());
      assertEquals("butterfly_1.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
      assertEquals(photo("butterfly_1.jpg").length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
    }

    Uri missing = Uri.parse(ASSETS + "Gallery88464/gallery_0/missing.jpg");
    try {
      read(missing);
      fail();
    } catch (FileNotFoundException e) {
      // The exception message carries the full URI, so a caller can tell which file could not be
      // opened.
      assertEquals("Unable to open file: " + missing, e.getMessage());
    }
    // For a missing file the row still has a display name, matching the URI's last segment, but no
    // SIZE column, so getColumnIndex gives -1.
    try (Cursor row = resolver.query(missing, null, null, null, null)) {
      assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
      assertTrue(row.moveToFirst());
      assertEquals("missing.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
    }
  }

  @Test
  public void fileProviderOpensACopiedWallpaper() throws Exception {
    // Robolectric keeps public folders apart from the storage root; a device keeps them under it.
    ShadowEnvironment.setExternalStorageDirectory(WallpaperTest.copy("").getParentFile().getParentFile().toPath());
    // With the permission granted, Set as wallpaper copies the photo at once and asks for nothing.
    shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    // Item 0 is Set as wallpaper, and tile 0 holds butterfly_1.jpg, whose bytes the copy must
    // match.
    gallery.onContextItemSelected(WallpaperTest.longPress(gallery, 0).getItem(0));

    // The authority has to match the provider's manifest entry; getUriForFile throws
    // IllegalArgumentException for a file outside the provider's configured paths.
    Uri uri = FileProvider.getUriForFile(gallery, "com.myapp.Butterfly.Wallpaper.Hd.fileprovider",
        WallpaperTest.copy("wallpaper.jpg"));
    assertEquals("content", uri.getScheme());
    assertArrayEquals(photo("butterfly_1.jpg"), read(uri));
  }
}
