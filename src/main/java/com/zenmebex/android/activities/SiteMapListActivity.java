/*
 * Shows the site map list screen by inflating site_maps_view for the "site_maps" feature.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

public class SiteMapListActivity extends FeatureActivity {
  public SiteMapListActivity() {
    super("site_maps", true);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.site_maps_view);
  }
}
