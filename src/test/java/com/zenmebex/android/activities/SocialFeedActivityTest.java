/*
 * Tests the social feed screen against a local MockWebServer that answers every request: member
 * 7's feed gets FEED, any other path an empty array, and each request path is recorded. Tests open
 * the activity for a profile kind with entity 7 and poll with await until the asynchronous fetch
 * and loaders have landed. They then check the list rows, the header's profile, the stored comment
 * encoding and the activities started by row clicks. The port and image URLs are fixed, so the
 * server has to start before each test and shut down after it.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.data.providers.SocialFeedProvider;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.fragments.SocialFeedHeaderFragment;
import com.zenmebex.android.fragments.SocialFeedListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.zenmebex.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialFeedActivityTest {
    /**
     * Single quotes keep the JSON readable inside a Java string and are swapped for double quotes
     * when served. It holds post 21 with two comments, the second without an author, and photo 31
     * created a day after the post.
     */
    static final String FEED = "[{'kind':'post','id':21,'short_text':'Hello all','created_at':'2026-05-01T10:00:00+0000',"
            + "'author':{'name':'Mia'},'comments':[{'id':1,'author':{'name':'Ann'},'short_text':'Nice'},"
            + "{'id':2,'short_text':'Anon here'}]},{'kind':'photo','id':31,'title':'Keynote',"
            + "'created_at':'2026-05-02T10:00:00+0000','author':{'name':'Mia'}}]";
    /**
     * The server's dispatcher adds paths on its own thread while tests read them, hence a
     * thread-safe list.
     */
    static final List<String> paths = new CopyOnWriteArrayList<>();
    static MockWebServer server;
    static long gid;

    @Before public void setUp() throws Exception {
        serve();
    }

    @After public void tearDown() throws Exception {
        // Shutting down after each test frees the fixed port for the next serve call.
        server.shutdown();
    }

    // the app API: the feed of member 7, an empty feed for any other profile, requests recorded
    static void serve() throws Exception {
        bindSyncService();
        // The list is static, so it is cleared here to keep paths from earlier tests out of this
        // one.
        paths.clear();
        server = new MockWebServer();
        gid = application().getActiveGathering().getId();
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // The path must match exactly, so a request with a query string would get the
                // empty feed.
                boolean feed = request.getPath().equals("/gatherings/" + gid + "/members/7/social_feed");
                return new MockResponse().setBody(feed ? FEED.replace('\'', '"') : "[]");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 seconds with 5 ms sleeps, idling the main looper so work posted from
        // background threads is delivered, then asserts so that a timeout fails the test.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void insertProfile(Uri uri, String name, String imageColumn) {
        ContentValues values = new ContentValues();
        // Every profile uses id 7, the entity the feed intents ask for; the image URL path is the
        // column name, so the recorded paths show which column the header read.
        values.put("_id", 7);
        values.put("full_name", name);
        values.put(imageColumn, "http://127.0.0.1:8765/" + imageColumn + ".png");
        application().getContentResolver().insert(uri, values);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static ActivityController<SocialFeedActivity> feed(String kind) {
        Intent intent = new Intent().putExtra("feature_kind", kind).putExtra("entity_id", 7L);
        return Robolectric.buildActivity(SocialFeedActivity.class, intent).setup();
    }

    static SocialFeedActivity open(String kind) {
        return feed(kind).get();
    }

    @Test public void fetchesAndListsTheMembersFeedNewestFirstUnderItsHeaderAndOpensItems() throws Exception {
        insertProfile(MemberProvider.getContentUri(gid), "Mia Member", "image_url");
        SocialFeedActivity activity = open("members");
        ListView list = ((SocialFeedListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.social_feed_list_fragment)).getListView();
        // The feed has two items but the list shows 3 rows; row 0 starts nothing when clicked, row
        // 1 is the newer photo and row 2 the older post.
        await(() -> list.getCount() == 3 && activity.getTitle().toString().equals("Mia Member"));
        assertEquals("Mia Member", text(activity.findViewById(R.id.social_feed_header_fragment), R.id.profile_name));

        View photo = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, photo.findViewById(R.id.post_item).getVisibility());
        assertEquals("Keynote", text(photo, R.id.photo_author_name));
        View post = list.getAdapter().getView(2, null, list);
        assertEquals(View.GONE, post.findViewById(R.id.photo_item).getVisibility());
        assertEquals("Hello all", text(post, R.id.post_text));
        // Each comment shows its author and text, and the comment without an author shows its text
        // alone, one comment per line.
        assertEquals("Ann Nice\nAnon here", text(post, R.id.post_comments));

        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        assertNull(nextStarted());
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        // A photo row starts an activity carrying the photo id, and a post row opens PostActivity
        // with the post id.
        assertEquals(31L, nextStarted().getLongExtra("photo_id", 0));
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        Intent opened = nextStarted();
        assertEquals(PostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(21L, opened.getLongExtra("post_id", 0));
    }

    @Test public void storesEachItemsCommentsEncodedAsIdAuthorText() throws Exception {
        open("members");
        Uri uri = SocialFeedProvider.getContentUri(gid, "members", 7);
        String[] projection = {"comments"};
        // Items are stored asynchronously, so the query repeats until both rows exist;
        // try-with-resources closes each polling cursor.
        await(() -> {
            try (Cursor c = application().getContentResolver().query(uri, projection, null, null, "entity_id")) {
                return c.getCount() == 2;
            }
        });
        try (Cursor c = application().getContentResolver().query(uri, projection, null, null, "entity_id")) {
            c.moveToFirst();
            // Sorted by entity_id the post 21 comes first, and this is the exact stored encoding
            // of its two comments, including the one without an author; the photo has no comments,
            // so its column is null.
            assertEquals("1|Ann||Nice|||2|Anon here", c.getString(0));
            c.moveToNext();
            assertTrue(c.isNull(0));
        }
    }

    @Test public void aRecreatedFeedKeepsOneHeader() {
        // recreate tears the activity down and builds it again while the fragment manager restores
        // its fragments, so the count checks the header isn't added a second time.
        ActivityController<SocialFeedActivity> feed = feed("members").recreate();
        assertEquals(1, feed.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SocialFeedHeaderFragment).count());
    }

    @Test public void headerReadsTheProfileFromTheProviderOfItsKind() throws Exception {
        insertProfile(MemberProvider.getContentUri(gid), "Mia Member", "image_url");
        insertProfile(AttendeeProvider.getContentUri(gid), "Ann Attendee", "avatar_image_url");
        insertProfile(SpeakerProvider.getContentUri(gid), "Sam Speaker", "photo_url");
        // Each case is a profile kind, the expected name and that kind's image column; members are
        // covered by the first test.
        String[][] cases = {{"attendees", "Ann Attendee", "avatar_image_url"}, {"speakers", "Sam Speaker", "photo_url"}};
        for (String[] c : cases) {
            SocialFeedActivity activity = open(c[0]);
            // Waiting for the image request proves the header read the provider of that kind, and
            // the feed request must use the kind in its path.
            await(() -> activity.getTitle().toString().equals(c[1]) && paths.contains("/" + c[2] + ".png"));
            assertEquals(c[1], text(activity.findViewById(R.id.social_feed_header_fragment), R.id.profile_name));
            assertTrue(paths.contains("/gatherings/" + gid + "/" + c[0] + "/7/social_feed"));
        }
    }
}
