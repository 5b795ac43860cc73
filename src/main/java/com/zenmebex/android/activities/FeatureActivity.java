package com.zenmebex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.BroadcastUtils;
import com.zenmebex.android.util.UserTracker;

import java.util.Locale;

public class FeatureActivity extends Activity {
    public static final String ACTION_SWITCH_FEATURE = "com.zenmebex.android.SWITCH_FEATURE";

    String featureType;
    long featureId;
    boolean track;
    ActionBar actionBar;

    final BroadcastReceiver switchFeatureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public FeatureActivity(String featureType, boolean track) {
        this(0, featureType, track);
    }

    public FeatureActivity(long featureId, String featureType, boolean track) {
        this.featureId = featureId;
        this.featureType = featureType;
        this.track = track;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (featureId == 0) {
            featureId = getIntent().getLongExtra("feature_id", 0);
        }
        BroadcastUtils.registerLocal(this, switchFeatureReceiver, new IntentFilter(ACTION_SWITCH_FEATURE));
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            setupActionBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (track) {
            trackView();
        }
    }

    @Override
    protected void onDestroy() {
        BroadcastUtils.unregisterLocal(this, switchFeatureReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyDesignCustomizations();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyDesignCustomizations();
    }

    public Feature getFeature() {
        return getGatheringConfiguration().getFeatures().get(featureType);
    }

    public GatheringDesign getCurrentDesign() {
        return getGatheringDesign();
    }

    protected void setupActionBar() {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getCurrentDesign().getColors().getColor("header")));
        Feature feature = getFeature();
        if (feature != null) {
            setTitle(feature.getLabel());
        }
    }

    protected void applyDesignCustomizations() {
        findViewById(android.R.id.content).setBackgroundColor(getCurrentDesign().getColors().getColor("bg"));
    }

    String getTrackingScreen() {
        return featureType;
    }

    String getTrackingTitle() {
        Feature feature = getFeature();
        return feature != null ? feature.getLabel() : String.valueOf(getTitle());
    }

    String getTrackingPath() {
        return String.format(Locale.US, "/apps/%d/gatherings/%d/%s", 2545, getActiveGathering().getId(), featureType);
    }

    void trackView() {
        UserTracker.pageView(getTrackingScreen(), getTrackingTitle(), getTrackingPath());
    }
}
