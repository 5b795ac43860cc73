/*
 * Builds and matches the single URI for a gathering's tweets, which AbstractProvider serves from
 * the tweets table.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class TweetProvider extends AbstractProvider {
  public static String AUTHORITY = "org.nadcp.gd.events.TweetProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // Only the list form is registered, so a URI with a trailing tweet id gets no match.
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tweets", 1);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tweets");
  }

  @Override UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override String getPrimaryTableName() {
    return "tweets";
  }

}
