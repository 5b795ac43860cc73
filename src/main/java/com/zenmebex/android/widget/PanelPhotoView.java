/*
 * Shows the active gathering's photos as a paging strip of thumbnails, three to a page. setupData
 * starts a cursor loader; when it delivers, the cursor is kept in photos and reload rebuilds the
 * pages, with getNumberOfItems and generateView reading from that cursor. A reset drops the cursor
 * so the strip shows no items. Tapping a thumbnail opens PhotoActivity for that photo's id.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.activities.PhotoActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.PhotoProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

public class PanelPhotoView extends PanelPagingView implements LoaderManager.LoaderCallbacks<Cursor> {

  static final int PHOTOS_PER_PAGE = 3;
  Cursor photos;

  public PanelPhotoView(Context context, PhonePanel panel, ViewGroup parent, ColorMap colorMap) {
    // Each item takes a third of the page width and the panel is a third of the screen width tall,
    // so a 1080 px wide screen gives 360 px tall, roughly square thumbnails.
    super(context, panel, parent, colorMap, 1f / PHOTOS_PER_PAGE);
    setHeightInPixels(getResources().getDisplayMetrics().widthPixels / PHOTOS_PER_PAGE);
  }

  @Override
  void setupData(PhonePanel panel) {
    Activity activity = (Activity) getContext();
    activity.getSupportLoaderManager().initLoader(activity.generateLoaderId(), null, this);
  }

  @Override
  boolean fadeAnimation() {
    // Fading is off unless the fade setting is present and true.
    return getSettingValue("fade") != null && getSettingValue("fade").getAsBoolean();
  }

  @Override
  int getNumberOfItems() {
    return photos == null ? 0 : photos.getCount();
  }

  @Override
  ViewGroup generateView(ViewGroup container, int index) {
    photos.moveToPosition(index);
    CursorHelper helper = new CursorHelper(photos);
    // The id is copied into a final local now because the shared cursor is moved to other rows for
    // other pages before any tap happens.
    final long photoId = helper.getLong("_id");
    FrameLayout page = new FrameLayout(getContext());
    int padding = UI.dpToPx(getContext(), 2);
    page.setPadding(padding, padding, padding, padding);
    WebImageView imageView = new WebImageView(getContext());
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    imageView.setImageURL(helper.getString("small_image_url"));
    imageView.setOnClickListener(v -> {
      Intent intent = new Intent(getContext(), PhotoActivity.class);
      intent.putExtra("photo_id", photoId);
      getContext().startActivity(intent);
    });
    page.addView(imageView, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    return page;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Only the id and thumbnail URL are fetched, highest id first.
    return new CursorLoader(getContext(),
        PhotoProvider.getContentUri(((Activity) getContext()).getActiveGathering().getId()),
        new String[] { "_id", "small_image_url" }, null, null, "_id DESC");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    photos = cursor;
    reload();
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    photos = null;
    reload();
  }
}
