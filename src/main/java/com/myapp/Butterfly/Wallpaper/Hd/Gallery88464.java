/*
 * Shows a grid of bundled gallery images and acts on them: a tap opens the content activity at
 * that position, and a long press offers set-as-wallpaper and share. Setting a wallpaper first
 * asks for storage write permission, keeping the chosen position in pendingItemId across the
 * request. It then copies the asset into the public Pictures folder, finds or adds its MediaStore
 * row and offers it to a system chooser; where the chooser can't be used, it streams the image
 * into WallpaperManager directly. Sharing sends a content URI served by FileAssetProvider. A
 * receiver registered in onCreate and removed in onDestroy shows a toast when a directly set
 * wallpaper takes effect.
 */
package com.myapp.Butterfly.Wallpaper.Hd;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery88464 extends AndromoActivity implements PhotoClickListener {

  /**
   * Static so the nested view holder can read it. It is off in the paid flavor, which hides the
   * wallpaper menu item and makes both wallpaper methods return early.
   */
  private static boolean wallpaperEnabled = !FlavorConfig.isPaid();
  private static boolean shareEnabled = true;
  private static NavigationHelper navigationHelper = new NavigationHelper();

  protected RecyclerView recyclerView;
  PhotoAdapter adapter;
  protected RecyclerView.LayoutManager layoutManager;

  /**
   * Set to 2 before a permission request; onRequestPermissionsResult acts only on code 2.
   */
  int permissionRequestCode;
  int dataSourceId = -1;
  /**
   * Adapter position of the item whose wallpaper is waiting on the permission result.
   */
  private int pendingItemId;
  private int lastPosition = -1;
  /**
   * True only while a wallpaper is being set directly through WallpaperManager, so the receiver
   * shows no toast for changes made through the chooser or elsewhere.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

  private int thumbnailSize = 0;
  private int columnCount = 0;

  /**
   * 0 selects a list and 1 a grid with spacing; any other value falls back to a list.
   */
  private int layoutType = 1;

  @Override
  public final void onItemClick(int position) {
    try {
      // The class is loaded by name, so if the content activity is absent a tap simply does
      // nothing.
      Class<?> galleryClass = Class.forName("com.myapp.Butterfly.Wallpaper.Hd.Gallery88464_Content");
      Intent intent = new Intent(this, galleryClass);

      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);

      Navigator.open(this, intent);

    } catch (ClassNotFoundException e) {
      // Content activity not available; ignore the click
    }
  }

  private static Uri findMediaUri(Context context, File mediaFile) {
    String mediaPath = mediaFile.getAbsolutePath();
    Uri mediaUri = null;

    // Looks up an existing MediaStore row whose DATA column equals the file's absolute path.
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] { MediaStore.Images.Media._ID },
            MediaStore.Images.Media.DATA + "=? ",
            new String[] { mediaPath }, null);
    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
      mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    } else if (mediaFile.exists()) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, mediaPath);
      mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    if (cursor != null) {
      cursor.close();
    }

    return mediaUri;
  }

  private static String uniqueFilePath(String directory, String baseName, String ext) {
    String fileName = baseName + ext;
    File file = new File(directory, fileName);
    int num = 0;

    while (file.exists()) {
      num++;
      fileName = baseName + num + ext;
      file = new File(directory, fileName);
    }

    return "file://" + directory + File.separator + fileName;
  }

  private String getAssetPath(int position) {
    String[] files = getResources().getStringArray(R.array.Gallery88464_photo_files);

    // Position indexes this array while the adapter counts the thumbnail index array, so both must
    // list the same images in the same order. An empty entry yields an empty path, which callers
    // treat as nothing to do.
    return !"".equals(files[position]) ? "Gallery88464/gallery_0/" + files[position] : "";
  }

  private Uri copyToPictures(int position, boolean forWallpaper) {
    Uri resultUri = null;
    File resultFile = null;

    String assetName = getAssetPath(position);

    if (assetName == "") {
      return resultUri;
    }

    Uri asset = Uri.parse(assetName);
    if (asset == null) {
      return resultUri;
    }

    String name = asset.getLastPathSegment();
    // Takes the extension from the last dot of the asset name and defaults to .jpg.
    String ext = name == null || name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf("."));

    // Its one caller passes wallpaperEnabled only after checking it is true, so this branch is
    // taken and the copy is named wallpaper plus the asset's extension. For example, rose.png
    // becomes wallpaper.png, or wallpaper1.png if that file already exists.
    if (forWallpaper) {
      if (name == null || "".equals(name)) {
        name = "wallpaper";
        ext = ".jpg";
      } else {
        ext = name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf("."));
        name = "wallpaper";
      }
    } else if (name == null || "".equals(name)) {
      name = "image";
      ext = ".jpg";
    }

    File baseDir;
    // From FROYO the public Pictures directory comes from the platform; older builds compose a
    // Pictures path under external storage by hand.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Butterfly Wallpaper Hd");
    } else {
      baseDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Butterfly Wallpaper Hd");
    }

    if (!baseDir.exists()) {
        baseDir.mkdirs();
    }

    String path = baseDir.getAbsolutePath();
    if (path != null) {
      path = uniqueFilePath(path, name, ext);
    }

    if (path != null) {
      resultUri = Uri.parse(path);
      if (resultUri != null) {
        resultFile = new File(resultUri.getPath());
      }
    }

    // resultFile is null only if no path could be built; in that case nothing is copied and null
    // is returned.
    if (resultFile != null) {
      try {
        AssetFileDescriptor assetDescriptor = this.getResources().getAssets().openFd(assetName);
        copyStream(assetDescriptor, resultFile);

        // Asks the media scanner to index the new file so that other apps can see it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
        this.sendBroadcast(mediaScanIntent);

      } catch (IOException e) {
        e.printStackTrace();
        // On a failed copy the partial file is removed and null is returned, which the caller
        // reports as a failed wallpaper.
        resultFile.delete();
        resultUri = null;
      }
    }

    return resultUri;
  }

  private static void copyStream(AssetFileDescriptor input, File output) throws IOException {
    InputStream in = null;
    OutputStream out = null;

    try {
        in = new BufferedInputStream(input.createInputStream());
        out = new BufferedOutputStream(new FileOutputStream(output));

        // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
        byte[] buffer = new byte[8 * 1024];
        while (true) {
            int bytes = in.read(buffer);
            if (bytes == -1) {
                break;
            }
            out.write(buffer, 0, bytes);
        }

    } catch (IOException e) {
        e.printStackTrace();
        throw e;
    } finally {
        // Both streams are closed in finally whether or not the copy succeeded; close errors are
        // printed and rethrown.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
  }

  private void setWallpaper(int position) {
    if (!wallpaperEnabled) {
      return;
    }

    // From GINGERBREAD on, or when WallpaperFallback reports support, the chooser path is used;
    // only otherwise is the asset streamed straight into WallpaperManager.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperFallback.isSupported()) {
      setWallpaperViaChooser(position);
      return;
    }

    String assetPath = getAssetPath(position);
    if (assetPath != "") {
      try {
          // Raised before setStream so that the WALLPAPER_CHANGED broadcast it triggers finds the
          // flag and shows the success toast. It is cleared again on failure.
          wallpaperPending = true;
          InputStream asset = this.getResources().getAssets().open(assetPath);
          WallpaperManager wm = WallpaperManager.getInstance(this);
          try {
            wm.setStream(asset);
          } finally {
            asset.close();
          }
          getActivityTitleForAnalytics();

      } catch (IOException e) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }
    }
  }

  private void setWallpaperViaChooser(int position) {
    if (!wallpaperEnabled) {
      return;
    }

    String assetPath = getAssetPath(position);
    if (assetPath == "") {
      return;
    }

    Uri uri = copyToPictures(position, wallpaperEnabled);
    if (uri == null) {
      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      return;
    }

    // The chooser is given a MediaStore content URI rather than the file URI; if no row can be
    // found or added, the method returns without acting.
    Uri attachedImage = findMediaUri(this, new File(uri.getPath()));
    if (attachedImage == null) {
      return;
    }

    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
    intent.setDataAndType(attachedImage, "image/*");
    intent.putExtra("mimeType", "image/*");
    // Lets whichever app the user picks read and write the image through the granted URI.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    getActivityTitleForAnalytics();

    try {
      startActivity(chooser);

    } catch (ActivityNotFoundException ex) {
      // If no app handles ACTION_ATTACH_DATA, WallpaperFallback is shown when available; otherwise
      // the method takes the same direct WallpaperManager route as setWallpaper.
      if (WallpaperFallback.isAvailable()) {
        WallpaperFallback.show(this);
        return;
      }
      try {
        if (assetPath != "") {
          try {
              wallpaperPending = true;
              InputStream asset = this.getResources().getAssets().open(assetPath);
              WallpaperManager wm = WallpaperManager.getInstance(this);
              try {
                wm.setStream(asset);
              } finally {
                asset.close();
              }
              getActivityTitleForAnalytics();

          } catch (IOException e) {
              wallpaperPending = false;
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      } catch (NullPointerException nex) {
      }
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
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
    return "Photo Index";
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected boolean isParentReachable() {
    return navigationHelper.isReachable(this, "material");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, intentFilter);

    // -1 marks an unresolved data source, so it is resolved only once per instance.
    if (dataSourceId == -1) {
      dataSourceId = DataSourceResolver.resolve(this);
    }

    setToolbarTitle(R.string.Gallery88464_activity_title);

    recyclerView = findViewById(R.id.recycler);
    if (recyclerView != null) {
      Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

      // Thumbnails start at a third of the shorter screen side, the column count is rounded up to
      // fill the width, then the size shrinks to fit exactly. Example: 1000x1500 gives 333, and
      // 1000/333 = 3, but 3 < 3.003, so there are 4 columns of 1000/4 = 250 px. 1080x1920 gives
      // exactly 3 columns of 360.
      thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      columnCount = display.getWidth() / thumbnailSize;

      if (columnCount < (double) display.getWidth() / (double) thumbnailSize) {
        columnCount++;
      }

      thumbnailSize = display.getWidth() / columnCount;

      recyclerView.setHasFixedSize(true);

      switch (layoutType) {
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;

        case 1:
          layoutManager = new GridLayoutManager(this, columnCount);
          break;

        default:
          layoutManager = new LinearLayoutManager(this);
      }

      recyclerView.setLayoutManager(layoutManager);

      // The activity passes itself as the click listener, so taps come back to onItemClick.
      adapter = new PhotoAdapter(this, thumbnailSize, this);

      if (layoutType == 1) {
        recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
      }

      recyclerView.setAdapter(adapter);
    }

    findViewById(R.id.contentAdLayout);
    AdLoader.load();
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    findViewById(R.id.contentAdLayout);
    AdLoader.load();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // Item ids are the adapter positions set in onCreateContextMenu; -1, meaning no position, goes
    // to super.
    if (itemId != -1) {
      // Group ids come from onCreateContextMenu: 1 is set-as-wallpaper and 3 is share.
      switch (item.getGroupId()) {
        case 1:
          if (wallpaperEnabled) {
              permissionRequestCode = 2;
              pendingItemId = itemId;
              // Without WRITE_EXTERNAL_STORAGE the copy to Pictures can't be written, so it asks
              // first, showing a rationale dialog when the system says one is due. The answer
              // arrives in onRequestPermissionsResult.
              if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                  if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                      String rationale = getString(R.string.file_save_permission_request);
                      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                          @Override
                          public final void onClick(DialogInterface dialog, int which) {
                              // Only OK starts the request; Cancel just closes the dialog.
                              if (which == Dialog.BUTTON_POSITIVE) {
                                  ActivityCompat.requestPermissions(Gallery88464.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery88464.this.permissionRequestCode);
                              }
                          }
                      };
                      AlertDialog dlg = new AlertDialog.Builder(this).setMessage(rationale)
                              .setPositiveButton(android.R.string.ok, listener)
                              .setNegativeButton(android.R.string.cancel, listener)
                              .create();
                      dlg.show();

                  } else {
                      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                  }
              } else {
                  setWallpaper(pendingItemId);
              }
          }

        // Group 1 falls through to here, so it also returns true once the wallpaper flow has
        // started.
        case 2:
          return true;

        case 3:
          String assetPath;

          if (shareEnabled) {
            Intent shareIntent = null;
            if (shareEnabled) {
              Intent intent = new Intent(Intent.ACTION_SEND);
              intent.setType("image/jpeg");
              assetPath = getAssetPath(itemId);
              if (assetPath != "") {
                // The path after the authority becomes the asset path in FileAssetProvider, which
                // serves the image from the app's assets.
                Uri uri = Uri.parse("content://com.myapp.Butterfly.Wallpaper.Hd.provider.FileAssetProvider/" + assetPath);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
              }
            }
            // shareIntent stays null for an empty asset path, so nothing starts.
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          return true;
      }
    }

    return super.onContextItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    switch (requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Uses the position saved before the request, because the result callback does not carry
          // one.
          setWallpaper(pendingItemId);
        }
        return;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  final class WallpaperSetReceiver extends BroadcastReceiver {
    private WallpaperSetReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        // Clearing the flag limits the toast to once per direct set.
        wallpaperPending = false;
      }
    }
  }

  public static final class PhotoAdapter extends RecyclerView.Adapter {

    Resources resources;
    String[] photoFiles;
    /**
     * Thumbnails come from this index array, and the item count follows its length.
     */
    int photoIndexRes = R.array.Gallery88464_photo_index_files;
    private int thumbnailWidth;
    private PhotoClickListener clickListener;

    private final LayoutInflater inflater;

    private ImageCache imageLoader = null;

    public PhotoAdapter(Context context, int thumbnailWidth, PhotoClickListener listener) {
        inflater = LayoutInflater.from(context);
        imageLoader = ImageCache.get(context);
        resources = context.getResources();
        photoFiles = resources.getStringArray(photoIndexRes);

        this.thumbnailWidth = thumbnailWidth;
        clickListener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
        return new PhotoViewHolder(rowView, thumbnailWidth, clickListener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

        if (holder != null && holder.thumbnail != null) {
            // Thumbnails are looked up under the same asset folder as the full images.
            String fileName = "Gallery88464/gallery_0/" + photoFiles[position];

            ThumbnailLoadCallback cb = new ThumbnailLoadCallback(holder.thumbnail, fileName);
            // The tag marks which file this view is waiting for. It is cleared when the cache
            // returns the drawable at once; otherwise the callback holds the view and the file
            // name.
            holder.thumbnail.setTag(fileName);

            BitmapDrawable drawable = imageLoader.loadDrawable(fileName, cb);
            if (drawable != null) {
                holder.thumbnail.setImageDrawable(drawable);
                holder.thumbnail.setTag(null);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return photoFiles.length;
    }

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnCreateContextMenuListener, View.OnClickListener {

        ImageView thumbnail = null;

        private PhotoClickListener listener;

        public PhotoViewHolder(View rowView, int thumbnailWidth, PhotoClickListener clickListener) {
            super(rowView);

            listener = clickListener;

            rowView.setOnClickListener(this);
            // No context menu is attached when both actions are off, so no menu appears on a long
            // press.
            if (wallpaperEnabled || shareEnabled) {
                rowView.setOnCreateContextMenuListener(this);
            }

            thumbnail = rowView.findViewById(R.id.thumbnail);
            if (thumbnail != null) {
                // Makes the cell square, sized to the width computed in onCreate.
                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailWidth, thumbnailWidth));
            }
        }

        @Override
        public final void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The position becomes each menu item's id, which onContextItemSelected passes to
            // setWallpaper or getAssetPath.
            int position = getAdapterPosition();
            menu.setHeaderTitle(R.string.photo_context_menu_title);
            if (wallpaperEnabled) {
                menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
            }
            if (shareEnabled) {
                menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }
    }
  }
}
