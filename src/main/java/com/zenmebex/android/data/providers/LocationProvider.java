/*
 * Serves the locations table for each gathering. Only the list URI is registered, so row-id URIs
 * are rejected as unknown, and updates or deletes must narrow rows with a selection.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class LocationProvider extends AbstractProvider {
  public static String AUTHORITY = "org.nadcp.gd.events.LocationProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/locations", 1);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/locations");
  }

  @Override UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override String getPrimaryTableName() {
    return "locations";
  }

}
