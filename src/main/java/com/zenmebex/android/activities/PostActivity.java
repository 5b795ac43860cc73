package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;
import com.zenmebex.android.fragments.PostHeaderFragment;

public class PostActivity extends FeatureActivity {
    public PostActivity() {
        super("posts", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putLong(PostHeaderFragment.ENTITY_ID, getIntent().getLongExtra("post_id", 0));
            PostHeaderFragment fragment = new PostHeaderFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.post_container, fragment).commit();
        }
    }
}
