/*
 * Subclasses FileProvider unchanged, so it can be declared as a separate provider.
 */
package com.myapp.Butterfly.Wallpaper.Hd;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {}
