package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

public class EventListActivity extends FeatureActivity {
    public EventListActivity() {
        super("events", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
    }
}
