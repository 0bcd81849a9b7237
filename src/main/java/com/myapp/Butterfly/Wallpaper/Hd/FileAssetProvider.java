/*
 * Serves bundled app assets to other apps as read-only content, so a share intent can pass a
 * content URI instead of a file. The URI path, minus its leading slash, is the asset path, which
 * is opened through the AssetManager captured in onCreate. query reports the asset's name and MIME
 * type, plus its size when that can be measured. Insert, update and delete change nothing, and
 * every item is typed as JPEG whatever its extension.
 */
package com.myapp.Butterfly.Wallpaper.Hd;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

  private AssetManager assetManager;

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // Operation not supported for assets
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    // The type is fixed regardless of the URI, so a PNG asset is still reported as image/jpeg.
    return "image/jpeg";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Operation not supported for assets
    return null;
  }

  @Override
  public boolean onCreate() {
    assetManager = getContext().getAssets();
    return true;
  }

  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    String path = uri.getPath().substring(1);
    if (path == null) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
    try {
      return assetManager.openFd(path);
    } catch (IOException e) {
      // Any IOException from openFd, such as a missing asset, is rethrown as FileNotFoundException
      // with a localized message.
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) {
    return null;
  }

  @Override
  public AssetFileDescriptor openTypedAssetFile(Uri uri, String mode, Bundle opts)
      throws FileNotFoundException {
    // Uses the same path rule and errors as openAssetFile; the second and third arguments are
    // ignored.
    String path = uri.getPath().substring(1);
    if (path == null) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
    try {
      return assetManager.openFd(path);
    } catch (IOException e) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection,
                      String selection, String[] selectionArgs,
                      String sortOrder) {
    String path = uri.getPath().substring(1);
    // Stays 0 when the asset cannot be opened, which also drops the SIZE column below.
    long filesize = 0;
    try {
      if (path != null) {
        AssetFileDescriptor afd = assetManager.openFd(path);
        if (afd != null) {
          filesize = afd.getLength();
          try {
            afd.close();
          } catch (IOException e) {
            // Ignore
          }
        }
      }
    } catch (IOException e) {
      filesize = 0;
    }

    // Example: a readable 2048-byte asset yields four columns with SIZE 2048, while an unreadable
    // or empty one yields three, without SIZE. DATA holds only the last path segment.
    String[] columns = filesize == 0
        ? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}
        : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
    MatrixCursor matrixCursor = new MatrixCursor(columns);

    matrixCursor.addRow(filesize == 0
        ? new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
        : new Object[] {uri.getLastPathSegment(), filesize, "image/jpeg", uri.getLastPathSegment()});
    return matrixCursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Operation not supported for assets
    return 0;
  }

  private static String buildErrorMessage(Uri uri) {
    return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
  }
}
