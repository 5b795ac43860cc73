/*
 * Serves the attendees table of each gathering's database through the shared provider logic. It
 * registers a list URI and a single-row URI whose trailing id becomes an _id condition.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class AttendeeProvider extends AbstractProvider {
  public static String AUTHORITY = "org.nadcp.gd.events.AttendeeProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees", 1);
    // Code 2 is the value AbstractProvider treats as a single-row URI.
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/attendees");
  }

  public static Uri getContentUri(long gatheringId, long attendeeId) {
    // E.g. gathering 7 and attendee 42 give .../gatherings/7/attendees/42.
    return ContentUris.withAppendedId(getContentUri(gatheringId), attendeeId);
  }

  @Override UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override String getPrimaryTableName() {
    return "attendees";
  }

}
