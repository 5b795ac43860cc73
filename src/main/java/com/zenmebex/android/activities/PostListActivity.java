package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.PostsFeature;
import com.zenmebex.android.data.websockets.PostManager;

public class PostListActivity extends FeatureActivity {
    PostManager postManager;

    public PostListActivity() {
        super("posts", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        postManager = new PostManager(this, getActiveGathering());
        postManager.bindChannelEvents();
    }

    @Override
    protected void onDestroy() {
        postManager.unbindChannelEvents();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (((PostsFeature) getFeature()).allowCreating()) {
            menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.new_post)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            startActivity(new Intent(this, PostComposeActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
