/*
 * Runs one GatheringSyncService start against a mock server and checks each provider table. The
 * dispatcher serves a one-element JSON array for each of eight gathering resources. The AsyncTask
 * executor is made to run inline. row reads back the stored columns, so each assertion compares
 * the count and the values in one string.
 */
package com.zenmebex.android.services;

import android.database.Cursor;
import android.net.Uri;

import com.zenmebex.android.activities.PostListActivityTest;
import com.zenmebex.android.data.providers.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import okhttp3.mockwebserver.*;

import static com.zenmebex.android.AppTestSupport.application;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GatheringSyncServiceTest {
    /**
     * The server is built by PostListActivityTest.server with port 8765; as a JUnit rule, it is
     * shut down after the test.
     */
    @Rule public final MockWebServer api = PostListActivityTest.server(8765);

    /**
     * Returns the row count, then every requested column of every row, space-separated as strings:
     * one row holding a and b gives 1 a b. The try block closes the cursor.
     */
    static String row(Uri uri, String... columns) {
        try (Cursor cursor = application().getContentResolver().query(uri, columns, null, null, null)) {
            StringBuilder values = new StringBuilder().append(cursor.getCount());
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                for (int i = 0; i < columns.length; i++) values.append(' ').append(cursor.getString(i));
            }
            return values.toString();
        }
    }

    @Test public void syncStoresTheGatheringsResourcesInTheirTables() {
        // Each pair is a resource path segment and the single JSON object served for it.
        String[][] answers = {
            {"attendees", "{id:4,full_name:'Ann Lee',lead_code:'A4',photo_url:'p.png',avatar_image_url:'a.png'}"},
            {"events", "{id:5,name:'Keynote',location_name:'Hall',starts_at:'2027-01-15T14:00:00+0000',"
                + "ends_at:'2027-01-15T15:30:00+0000',check_in_code:'K1',check_in_starts_at:'s',check_in_ends_at:'e'}"},
            {"messages", "{id:6,author_id:4,author_kind:'attendee',sender_name:'Ann',subject:'Hi',sent_at:'t',body:'b'}"},
            {"tweets", "{id:7,tweet_id:'77',profile_image_url:'i',author_name:'Ann',screen_name:'ann',text:'x',created_at:'"
                + PostListActivityTest.AGO + "'}"},
            {"members", "{id:8,full_name:'Mia',image_url:'m'}"}, {"speakers", "{id:9,full_name:'Sam',photo_url:'s'}"},
            {"locations", "{id:10,site_map_id:1,name:'Booth',latitude:38.5,longitude:-77.25}"},
            {"exhibitors", "{id:11,location_id:10,name:'Acme',icon_url:'i',sponsor_level_name:'Gold'}"}};
        api.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                for (String[] answer : answers) {
                    // Paths are matched exactly; any other path gets 404.
                    if (request.getPath().equals("/gatherings/1/" + answer[0])) return new MockResponse().setBody("[" + answer[1] + "]");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // The sync's background work then runs on the calling thread, so its rows exist before the
        // queries below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupService(GatheringSyncService.class).onStartCommand(null, 0, 1);
        // _id carries the server id, 4 here.
        assertEquals("1 4 Ann Lee A4 p.png a.png", row(AttendeeProvider.getContentUri(1), "_id", "full_name", "lead_code", "photo_url", "avatar_image_url"));
        // The event's start and end are stored as one day_time text: 14:00 to 15:30 +0000 gives
        // the day followed by 9:00 AM - 10:30 AM.
        assertEquals("1 Keynote Hall Fri, Jan 15 9:00 AM - 10:30 AM K1 s e", row(EventProvider.getContentUri(1),
            "name", "location_name", "day_time", "check_in_code", "check_in_starts_at", "check_in_ends_at"));
        assertEquals("1 6 4 attendee Ann Hi t b", row(MessageProvider.getContentUri(1),
            "_id", "author_id", "author_kind", "sender_name", "subject", "sent_at", "body"));
        // created_at becomes a relative time column; PostListActivityTest.AGO is a stamp that
        // reads as 2 hours ago.
        assertEquals("1 77 i Ann ann x 2 hours ago", row(TweetProvider.getContentUri(1),
            "tweet_id", "profile_image_url", "author_name", "screen_name", "text", "time"));
        assertEquals("1 8 Mia m", row(MemberProvider.getContentUri(1), "_id", "full_name", "image_url"));
        assertEquals("1 9 Sam s", row(SpeakerProvider.getContentUri(1), "_id", "full_name", "photo_url"));
        assertEquals("1 10 1 Booth 38.5 -77.25", row(LocationProvider.getContentUri(1), "_id", "site_map_id", "name", "latitude", "longitude"));
        assertEquals("1 11 10 Acme i Gold", row(ExhibitorProvider.getContentUri(1), "_id", "location_id", "name", "icon_url", "sponsor_level_name"));
    }
}
