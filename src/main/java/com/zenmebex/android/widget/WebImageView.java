/*
 * ImageView that downloads its picture from a URL on a new thread and shows it on the main thread.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenmebex.android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WebImageView extends ImageView {

  String url;

  public WebImageView(Context context) {
    super(context);
  }

  public WebImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setImageURL(String url, Drawable placeholder) {
    setImageDrawable(placeholder);
    setImageURL(url);
  }

  public void setImageURL(final String url) {
    this.url = url;
    // A null URL still replaces the remembered one, so any download already in flight is
    // discarded.
    if (url == null) return;
    final Handler handler = new Handler(Looper.getMainLooper());
    new Thread(() -> {
      try (InputStream in = new URL(url).openStream()) {
        final Bitmap bitmap = BitmapFactory.decodeStream(in);
        handler.post(() -> {
          // Only the most recently requested URL wins; a bitmap that fails to decode, or a failed
          // download, leaves the current image in place.
          if (bitmap != null && url.equals(this.url)) setImageBitmap(bitmap);
        });
      } catch (IOException e) {
        Log.printStackTrace(e);
      }
    }).start();
  }
}
