/*
 * Routes social-feed URIs for one entity of a gathering to the social_feed table. It gives
 * AbstractProvider the matcher, the table name and column values taken from the URI path itself.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

public class SocialFeedProvider extends AbstractProvider {
  public static String AUTHORITY = "org.nadcp.gd.events.SocialFeedProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // * accepts any single text segment, so the feature id is not checked here, while both #
    // segments must be digits.
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/*/#/social_feed", 1);
  }

  public static Uri getContentUri(long gatheringId, String featureId, long entityId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/" + featureId + "/" + entityId
        + "/social_feed");
  }

  @Override UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override String getPrimaryTableName() {
    return "social_feed";
  }

  /**
   * Path segments are counted from zero after the authority. For
   * gatherings/5/speakers/12/social_feed, segment 2 is speakers (profile_type) and segment 3
   * parses to 12 (profile_id). A non-numeric segment 3 throws NumberFormatException.
   */
  @Override ContentValues getUriValues(Uri uri) {
    ContentValues values = new ContentValues();
    values.put("profile_type", uri.getPathSegments().get(2));
    values.put("profile_id", Long.parseLong(uri.getPathSegments().get(3)));
    return values;
  }

}
