/*
 * Common content provider logic over a per-gathering SQLCipher database. Subclasses supply a URI
 * matcher and table names, and the gathering id is read from the second path segment. Match code 2
 * marks a single-row URI whose trailing id becomes an _id condition or value. query, update and
 * delete merge the caller's selection with these URI conditions through Selection, and each write
 * notifies the content resolver.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.GatheringDatabaseOpenHelper;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class AbstractProvider extends ContentProvider {

  abstract UriMatcher getUriMatcher();

  abstract String getPrimaryTableName();

  /**
   * Defaults to the primary table. Subclasses can route some URIs to another table, for writes and
   * for URI conditions.
   */
  String getTableName(Uri uri) {
    return getPrimaryTableName();
  }

  /**
   * Used only by query, so it may be a join expression rather than a plain table name.
   */
  String getQueryTables(Uri uri) {
    return getTableName(uri);
  }

  ContentValues getUriValues(Uri uri) {
    ContentValues values = new ContentValues();
    // Code 2 is the single-row pattern in the subclasses, e.g. gatherings/7/events/42 gives _id =
    // 42. Other codes add nothing.
    if (getUriMatcher().match(uri) == 2) {
      values.put("_id", ContentUris.parseId(uri));
    }
    return values;
  }

  static long getGatheringId(Uri uri) {
    // The path segments of gatherings/7/events are [gatherings, 7, events], so index 1 holds the
    // gathering id.
    return Long.parseLong(uri.getPathSegments().get(1));
  }

  SQLiteDatabase getDatabase(Uri uri) {
    // Unmatched URIs fail here before any database is opened, so every operation rejects URIs
    // outside the subclass patterns.
    if (getUriMatcher().match(uri) == UriMatcher.NO_MATCH) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return GatheringDatabaseOpenHelper.getDatabase(getContext(), getGatheringId(uri));
  }

  @Override public boolean onCreate() {
    return true;
  }

  @Override public String getType(Uri uri) {
    return null;
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    Selection where = new Selection(uri, selection, selectionArgs);
    Cursor cursor = getDatabase(uri).query(getQueryTables(uri), projection, where.clause, where.args, null, null,
        sortOrder, uri.getQueryParameter("limit"));
    // Observes the query URI and the rows beneath it, so writes that notify those URIs make
    // loaders reload.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override public Uri insert(Uri uri, ContentValues values) {
    // Copies the caller's values, so adding _id leaves the caller's object unchanged. An _id from
    // the URI overrides any _id in the values.
    ContentValues row = new ContentValues(values);
    row.putAll(getUriValues(uri));
    // CONFLICT_REPLACE makes inserting a row with an existing _id replace that row instead of
    // failing.
    long id = getDatabase(uri).insertWithOnConflict(getTableName(uri), null, row, SQLiteDatabase.CONFLICT_REPLACE);
    // A single-row URI already names the row; otherwise the new id is appended, e.g. .../events
    // plus 42 gives .../events/42.
    Uri rowUri = getUriMatcher().match(uri) == 2 ? uri : ContentUris.withAppendedId(uri, id);
    getContext().getContentResolver().notifyChange(rowUri, null);
    return rowUri;
  }

  @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    Selection where = new Selection(uri, selection, selectionArgs);
    // Writes use getTableName, not getQueryTables, so they never target a join.
    int count = getDatabase(uri).update(getTableName(uri), values, where.clause, where.args);
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
    Selection where = new Selection(uri, selection, selectionArgs);
    int count = getDatabase(uri).delete(getTableName(uri), where.clause, where.args);
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  /**
   * Merges the caller's selection with the URI's _id condition. The caller's clause is wrapped in
   * parentheses so its OR terms cannot absorb the added conditions. Caller args come first, then
   * URI values, matching the order of the placeholders; e.g. "a = ? OR b = ?" on .../events/42
   * gives "(a = ? OR b = ?) AND events._id = ?".
   */
  class Selection {
    String clause;
    String[] args;

    Selection(Uri uri, String selection, String[] selectionArgs) {
      List<String> clauses = new ArrayList<>();
      List<String> values = new ArrayList<>();
      if (selection != null && !selection.isEmpty()) {
        clauses.add("(" + selection + ")");
      }
      if (selectionArgs != null) {
        values.addAll(Arrays.asList(selectionArgs));
      }
      for (Map.Entry<String, Object> entry : getUriValues(uri).valueSet()) {
        clauses.add(getTableName(uri) + "." + entry.getKey() + " = ?");
        values.add(String.valueOf(entry.getValue()));
      }
      // With no selection and no URI values, the clause is null, which selects every row, and args
      // is an empty array.
      clause = clauses.isEmpty() ? null : TextUtils.join(" AND ", clauses);
      args = values.toArray(new String[0]);
    }
  }
}
