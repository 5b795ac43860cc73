/*
 * Serves a gathering's messages together with their view records. Code 1 reads messages
 * left-joined to message_views and writes to messages. Code 3 reads and writes the message_views
 * table alone. No single-row pattern is registered, so the URI never adds an _id condition.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

public class MessageProvider extends AbstractProvider {
  public static String AUTHORITY = "org.nadcp.gd.events.MessageProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/messages", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/message_views", 3);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/messages");
  }

  public static Uri getContentUri(long gatheringId, int limit) {
    // AbstractProvider.query reads this parameter as the SQL LIMIT; e.g. a limit of 5 appends
    // ?limit=5.
    return getContentUri(gatheringId).buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build();
  }

  public static Uri getViewsUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/message_views");
  }

  @Override UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override String getPrimaryTableName() {
    return "messages";
  }

  @Override String getTableName(Uri uri) {
    return URI_MATCHER.match(uri) == 3 ? "message_views" : getPrimaryTableName();
  }

  @Override String getQueryTables(Uri uri) {
    // Messages with no view row still appear, with null message_views columns, which lets unviewed
    // messages be counted.
    return URI_MATCHER.match(uri) == 3 ? "message_views"
        : "messages LEFT JOIN message_views ON message_views.message_id = messages._id";
  }

  @Override public Uri insert(Uri uri, ContentValues values) {
    Uri rowUri = super.insert(uri, values);
    // Also notifies the messages URI, so inserting a view through the message_views URI refreshes
    // joined message cursors, which are registered on a different path.
    getContext().getContentResolver().notifyChange(getContentUri(getGatheringId(uri)), null);
    return rowUri;
  }

}
