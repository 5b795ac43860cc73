/*
 * Builds and matches content URIs for the speakers of one gathering. It hands AbstractProvider its
 * matcher and the speakers table name.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class SpeakerProvider extends AbstractProvider {
  public static String AUTHORITY = "org.nadcp.gd.events.SpeakerProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers", 1);
    // Code 1 is the speaker list of a gathering and code 2 adds a numeric speaker id.
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/speakers");
  }

  /**
   * withAppendedId adds the speaker id as the last segment. For gathering 3 and speaker 7 this
   * gives .../gatherings/3/speakers/7, matching code 2.
   */
  public static Uri getContentUri(long gatheringId, long speakerId) {
    return ContentUris.withAppendedId(getContentUri(gatheringId), speakerId);
  }

  @Override UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override String getPrimaryTableName() {
    return "speakers";
  }

}
