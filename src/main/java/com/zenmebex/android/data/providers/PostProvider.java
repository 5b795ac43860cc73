/*
 * Builds and matches content URIs for the posts of one gathering. It hands AbstractProvider its
 * matcher and the posts table name.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class PostProvider extends AbstractProvider {
  public static String AUTHORITY = "org.nadcp.gd.events.PostProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // A # segment matches only digits, so the gathering id must be numeric. Code 1 is a
    // gathering's whole post list and code 2 is one post by id.
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/posts", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/posts/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/posts");
  }

  public static Uri getContentUri(long gatheringId, long postId) {
    return ContentUris.withAppendedId(getContentUri(gatheringId), postId);
  }

  @Override UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override String getPrimaryTableName() {
    return "posts";
  }

}
