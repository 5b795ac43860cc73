/*
 * Pages through the active gathering's tweets one per page in a 160 dp tall panel. setupData
 * starts a cursor loader; each delivered cursor is stored in tweets and reload rebuilds the pages,
 * while a reset clears it to zero items. Each page is a new TweetView bound to the row at its
 * index.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ViewGroup;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.TweetProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

public class PanelTweetView extends PanelPagingView implements LoaderManager.LoaderCallbacks<Cursor> {

  Cursor tweets;

  public PanelTweetView(Context context, PhonePanel panel, ViewGroup parent, ColorMap colorMap) {
    // A width fraction of 1 makes each tweet fill the whole page.
    super(context, panel, parent, colorMap, 1f);
    setHeightInPixels(UI.dpToPx(context, 160));
  }

  @Override
  void setupData(PhonePanel panel) {
    Activity activity = (Activity) getContext();
    activity.getSupportLoaderManager().initLoader(activity.generateLoaderId(), null, this);
  }

  @Override
  boolean fadeAnimation() {
    // Unlike the photo panel, fading defaults to on and only an explicit false setting turns it
    // off.
    return getSettingValue("fade") != null ? getSettingValue("fade").getAsBoolean() : true;
  }

  @Override
  int getNumberOfItems() {
    return tweets == null ? 0 : tweets.getCount();
  }

  @Override
  ViewGroup generateView(ViewGroup container, int index) {
    TweetView tweetView = new TweetView(getContext());
    int padding = UI.dpToPx(getContext(), 8);
    tweetView.setPadding(padding, padding, padding, padding);
    tweetView.setColors(colorMap);
    setupBackground(tweetView);
    // The cursor is shared by all pages, so it must be moved to this index right before binding.
    tweets.moveToPosition(index);
    tweetView.bindView(new CursorHelper(tweets));
    return tweetView;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new CursorLoader(getContext(),
        TweetProvider.getContentUri(((Activity) getContext()).getActiveGathering().getId()),
        new String[] { "tweet_id", "profile_image_url", "author_name", "screen_name", "text", "time" },
        null, null, null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    tweets = cursor;
    reload();
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    tweets = null;
    reload();
  }
}
