/*
 * Declares the site-map content URIs under one authority and supplies the matcher and table name
 * that AbstractProvider asks for.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class SiteMapProvider extends AbstractProvider {
  public static String AUTHORITY = "org.nadcp.gd.events.SiteMapProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // Code 1 matches a gathering's site-map list and code 2 a single site map; each # matches only
    // a numeric segment.
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/site_maps", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/site_maps/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/site_maps");
  }

  public static Uri getContentUri(long gatheringId, long siteMapId) {
    return ContentUris.withAppendedId(getContentUri(gatheringId), siteMapId);
  }

  @Override UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override String getPrimaryTableName() {
    return "site_maps";
  }

}
