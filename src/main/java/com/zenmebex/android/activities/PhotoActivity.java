package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;
import com.zenmebex.android.fragments.PhotoHeaderFragment;

public class PhotoActivity extends FeatureActivity {
    public PhotoActivity() {
        super("photos", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putLong(PhotoHeaderFragment.ENTITY_ID, getIntent().getLongExtra("photo_id", 0));
            PhotoHeaderFragment fragment = new PhotoHeaderFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.photo_container, fragment).commit();
        }
    }
}
