/*
 * Drives a SocialFeedListLoader inside SocialFeedActivity. Feed rows go into the provider by
 * content URI, and the loader's adapter feeds a StaticHeaderListView. The test waits for the list
 * to settle before it reads the children. The list should show a header, then the newest items
 * first with a divider between each pair, at most ten items and then a read-more row, and it
 * should report clicks by adapter position.
 */
package com.zenmebex.android.data.loaders;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.SocialFeedActivity;
import com.zenmebex.android.data.providers.SocialFeedProvider;
import com.zenmebex.android.widget.StaticHeaderListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.zenmebex.android.AppTestSupport.*;
import static com.zenmebex.android.activities.SocialFeedActivityTest.await;
import static com.zenmebex.android.activities.SocialFeedActivityTest.text;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SocialFeedListLoaderTest {
    Uri uri;

    /**
     * Even days are posts and odd days photos, so both row layouts appear; the day also sets
     * created_at, so a later day is a newer item.
     */
    void insert(int day) {
        ContentValues values = new ContentValues();
        values.put("kind", day % 2 == 0 ? "post" : "photo");
        values.put("short_text", "item " + day);
        values.put("created_at", String.format("2026-05-%02dT10:00:00+0000", day));
        application().getContentResolver().insert(uri, values);
    }

    /**
     * Each list child wraps the row view. A visible read_more wins; otherwise the text comes from
     * the post or the photo layout, whichever is visible.
     */
    static String shown(StaticHeaderListView list, int child) {
        View item = ((ViewGroup) list.getChildAt(child)).getChildAt(0);
        if (item.findViewById(R.id.read_more).getVisibility() == View.VISIBLE) return "read more";
        return text(item, item.findViewById(R.id.post_item).getVisibility() == View.VISIBLE ? R.id.post_text : R.id.photo_text);
    }

    @Test public void showsLatestItemsUnderHeaderWithDividersCutPastTheTenthAndReportsClicks() throws Exception {
        bindSyncService();
        SocialFeedActivity activity = Robolectric.buildActivity(SocialFeedActivity.class).setup().get();
        uri = SocialFeedProvider.getContentUri(activity.getActiveGathering().getId(), "members", 7);
        for (int day = 1; day <= 10; day++) insert(day);

        StaticHeaderListView list = new StaticHeaderListView(activity);
        ((ViewGroup) activity.findViewById(R.id.social_feed_list_fragment)).addView(list);
        list.setHeaderAndBorder("Posts", activity.getGatheringDesign().getColors(), R.drawable.icon_posts);
        List<Object> clicks = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> {
            clicks.add(position);
            clicks.add(id);
        });
        SocialFeedListLoader loader = new SocialFeedListLoader(activity, activity.getActiveGathering(), uri);
        list.setAdapter(loader.getAdapter());
        activity.getSupportLoaderManager().initLoader(1, null, loader);

        // One header, ten items and nine dividers make 20 children.
        await(() -> list.getChildCount() == 1 + 10 + 9);
        assertEquals("Posts", ((android.widget.TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals(R.id.separator_line, list.getChildAt(2).getId());
        // Items sit at odd indexes 1 to 19, newest first: child 1 is item 10 and child 19 is item
        // 1.
        for (int i = 0; i < 10; i++) assertEquals("item " + (10 - i), shown(list, 1 + 2 * i));

        insert(11);
        insert(12);
        // There are twelve items now, but ten are shown plus a read-more row: 1 + 11 + 10 = 22.
        await(() -> list.getChildCount() == 1 + 11 + 10);
        assertEquals("item 3", shown(list, 19));
        assertEquals("read more", shown(list, 21));
        // Recycles the read-more view of position 10 for position 0, so the adapter must hide
        // read_more again.
        View first = loader.getAdapter().getView(0, loader.getAdapter().getView(10, null, list), list);
        assertEquals(View.GONE, first.findViewById(R.id.read_more).getVisibility());
        assertEquals("item 12", text(first, R.id.post_text));

        // Child 3 is the second item; the listener gets position 1 and that row's id.
        list.getChildAt(3).performClick();
        assertEquals(1, clicks.get(0));
        assertEquals(loader.getAdapter().getItemId(1), clicks.get(1));
    }
}
