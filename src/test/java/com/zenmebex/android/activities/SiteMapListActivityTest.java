/*
 * Tests the site map list: two site maps are stored the way the sync service stores records it
 * receives, the list activity is opened the way its configured feature launches it, and tapping
 * the second row must start the map screen for that map. The started intent is then used to build
 * that map screen, whose title must be the chosen map's name.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.SiteMapMapping;
import com.zenmebex.android.data.providers.SiteMapProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.zenmebex.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The same zoom shadow is needed because the map screen opened at the end builds a MapView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SiteMapActivityTest.ZoomButtons.class)
public class SiteMapListActivityTest {
    @Before public void setUp() {
        bindSyncService();
    }

    @Test public void listsTheSyncedSiteMapsAndOpensTheTappedOne() throws Exception {
        synced("{\"id\": 3, \"name\": \"Exhibit Hall\", \"center\": \"38.8951,-77.0364\", \"zoom_start\": 1, \"zoom_levels\": 3}");
        synced("{\"id\": 4, \"name\": \"Ballroom\", \"center\": \"40.0,-75.5\", \"zoom_start\": 1, \"zoom_levels\": 3}");
        // The feature comes from the active gathering's configuration under the key site_maps, and
        // its type and id travel as extras like a real launch.
        Feature feature = application().getActiveGathering().getConfiguration().getFeatures().get("site_maps");
        Intent intent = new Intent(application(), feature.getActivityClass())
                .putExtra("feature_type", feature.getType()).putExtra("feature_id", feature.getId());
        SiteMapListActivity activity = Robolectric.buildActivity(SiteMapListActivity.class, intent).setup().get();
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("site_map_list");
        // The list is filled by the fragment's loader, so its loaders are waited on with the
        // shared settle helper before the rows are read.
        SiteMapActivityTest.settle(fragment.getLoaderManager());

        ListView list = fragment.getListView();
        assertEquals("Exhibit Hall\nBallroom\n", MainActivityTest.texts(list));
        // Row 1 is the Ballroom map with id 4, so the started intent must carry site_map_id 4.
        shadowOf(list).performItemClick(1);
        Intent map = nextStarted();
        assertEquals(SiteMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(4L, map.getLongExtra("site_map_id", 0));

        SiteMapActivity mapActivity = Robolectric.buildActivity(SiteMapActivity.class, map).setup().get();
        // The map screen also loads through loaders, so its title is only read after they settle.
        SiteMapActivityTest.settle(mapActivity.getSupportLoaderManager());
        assertEquals("Ballroom", mapActivity.getTitle().toString());
    }

    // as GatheringSyncService stores a site map record it was sent
    static void synced(String json) {
        Gathering gathering = application().getActiveGathering();
        // The JSON is parsed with the shared GSON instance into a site map record, converted to
        // content values with the app resources and gathering, and inserted under the active
        // gathering's id.
        SiteMapMapping.Record record = ResourceDependency.GSON.fromJson(json, SiteMapMapping.Record.class);
        application().getContentResolver().insert(SiteMapProvider.getContentUri(gathering.getId()),
                record.toContentValues(application().getResources(), gathering));
    }
}
