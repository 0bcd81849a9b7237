package com.myapp.Butterfly.Wallpaper.Hd;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One cache of decoded asset images for the whole app, bounded to an eighth of the heap. Images
 * are decoded on a background thread; the cache itself is only touched on the main thread.
 */
public class ImageCache {

  static ImageCache instance;

  final ExecutorService executor = Executors.newSingleThreadExecutor();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final AssetManager assets;
  private final Resources resources;
  private final LruCache<String, BitmapDrawable> cache =
      new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
          return value.getBitmap().getByteCount();
        }
      };

  private ImageCache(Context context) {
    assets = context.getAssets();
    resources = context.getResources();
  }

  public static synchronized ImageCache get(Context context) {
    if (instance == null) {
      instance = new ImageCache(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Returns the asset's drawable at once when it is cached. Otherwise returns null, decodes the
   * asset in the background, caches it and hands it to the callback on the main thread. An asset
   * that can't be read or decoded never reaches the callback.
   */
  public BitmapDrawable loadDrawable(final String assetPath, final ThumbnailLoadCallback callback) {
    BitmapDrawable cached = cache.get(assetPath);
    if (cached != null) {
      return cached;
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        Bitmap bitmap = null;
        try (InputStream in = assets.open(assetPath)) {
          bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (bitmap == null) {
          return;
        }
        final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            cache.put(assetPath, drawable);
            callback.onDrawableLoaded(drawable);
          }
        });
      }
    });
    return null;
  }
}
