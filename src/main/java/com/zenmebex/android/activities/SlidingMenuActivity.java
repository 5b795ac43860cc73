/*
 * Base screen that wraps each layout given to setContentView in a navigation drawer listing the
 * gathering's feature sections. onCreate fills two parallel lists, labels and features, in which a
 * section heading has a null feature. The drawer's adapter is built over the labels list, so that
 * list must be filled before setContentView runs. The home-as-up button opens the drawer. Picking
 * a feature closes the drawer, sends ACTION_SWITCH_FEATURE as a local broadcast, and starts that
 * feature's activity. Each resume reports a page view from the subclass's note path and title.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.util.BroadcastUtils;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UserTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class SlidingMenuActivity extends Activity {
    DrawerLayout drawerLayout;
    ListView menuView;
    /**
     * Parallel to menuFeatures: index i in both lists describes row i of the drawer list.
     */
    final List<String> menuLabels = new ArrayList<>();
    final List<Feature> menuFeatures = new ArrayList<>();

    public abstract String getNotePath();

    public abstract String getNoteTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Map.Entry<String, List<Feature>> section : getGatheringConfiguration().getFeatureSections().entrySet()) {
            menuLabels.add(section.getKey());
            // A heading gets a null feature so the two lists stay aligned, and the click listener
            // ignores heading rows. For example, sections {A: [f1, f2]} give labels [A, f1's
            // label, f2's label] and features [null, f1, f2].
            menuFeatures.add(null);
            for (Feature feature : section.getValue()) {
                menuLabels.add(feature.getLabel());
                menuFeatures.add(feature);
            }
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Builds a fresh drawer, inflates the requested layout into it as the content, adds the
        // menu list as a start-side drawer panel, and only then installs the drawer as the real
        // content view.
        drawerLayout = new DrawerLayout(this);
        getLayoutInflater().inflate(layoutResID, drawerLayout);
        menuView = new ListView(this);
        menuView.setBackgroundColor(getGatheringDesign().getColors().getColor("bg"));
        menuView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, menuLabels));
        menuView.setOnItemClickListener((parent, view, position, id) -> {
            if (menuFeatures.get(position) != null) {
                openFeature(menuFeatures.get(position));
            }
        });
        // START gravity marks the list as the drawer panel. Its width is 240dp converted to pixels
        // for the screen density.
        drawerLayout.addView(menuView, new DrawerLayout.LayoutParams(
            UI.dpToPx(this, 240), ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
        super.setContentView(drawerLayout);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow enabled in onCreate opens the menu instead of navigating up. Returning true
        // marks the event as handled.
        drawerLayout.openDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. For gathering 12 with note path "posts", the tracked path is
        // "/apps/2545/gatherings/12/posts".
        UserTracker.pageView(getNotePath(), getNoteTitle(),
            String.format(Locale.US, "/apps/%d/gatherings/%d/%s", 2545, getActiveGathering().getId(), getNotePath()));
    }

    void openFeature(Feature feature) {
        // The drawer is closed and the local broadcast is sent before the new activity starts. The
        // feature id goes along as the "feature_id" extra.
        drawerLayout.closeDrawers();
        BroadcastUtils.sendLocal(this, new Intent(FeatureActivity.ACTION_SWITCH_FEATURE));
        Intent intent = new Intent(this, feature.getActivityClass());
        intent.putExtra("feature_id", feature.getId());
        startActivity(intent);
    }
}
