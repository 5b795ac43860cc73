/*
 * Shows the social feed for one entity: it reads the feature kind and entity id from the intent,
 * adds a SocialFeedListFragment with them as arguments, and starts a FetchSocialFeed request for
 * that id. The same two values build the tracking screen, title and path.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.fragments.SocialFeedListFragment;

public class SocialFeedActivity extends FeatureActivity {

  String featureKind;
  long entityId;

  public SocialFeedActivity() {
    super("posts", false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("Social Feed");
    setContentView(R.layout.social_feed_view);

    featureKind = getIntent().getStringExtra("feature_kind");
    entityId = getIntent().getLongExtra("entity_id", 0);

    // Runs only on first creation, because on recreation the fragment manager restores the
    // fragment; a missing kind or an entity id of 0 or less leaves the screen empty and fetches
    // nothing.
    if (savedInstanceState == null && featureKind != null && entityId > 0) {
      Bundle data = new Bundle();
      SocialFeedListFragment fragment = new SocialFeedListFragment();
      // The kind is passed under the "feature_id" key.
      data.putString("feature_id", featureKind);
      data.putLong("entity_id", entityId);
      fragment.setArguments(data);

      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.add(R.id.social_feed_list_fragment, fragment);
      ft.commit();

      FetchResource fetchResource = new FetchResource(this, featureType);
      fetchResource.new FetchSocialFeed(entityId).execute();
    }
  }

  @Override
  String getTrackingScreen() {
    return String.format("%s/%d/social_feed", featureKind, entityId);
  }

  @Override
  String getTrackingTitle() {
    return String.format("%s - %s", "Social Feed", featureKind);
  }

  @Override
  String getTrackingPath() {
    return String.format("/apps/%d/gatherings/%d/%s/%d/social_feed", 2545, getActiveGathering().getId(), featureKind, entityId);
  }
}
