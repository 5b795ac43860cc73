/*
 * Tests the profile screens for members, attendees and speakers, using the server, gathering id,
 * row insert, requested-path list, await and text helpers imported from SocialFeedActivityTest.
 * Each screen is opened with id 7 in its kind's extra and awaited until its name view fills.
 * Picture loading is checked through the paths the server has seen.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.view.ViewGroup;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.data.providers.SpeakerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zenmebex.android.AppTestSupport.*;
import static com.zenmebex.android.activities.SocialFeedActivityTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Before public void setUp() throws Exception {
        // serve starts the shared server, and tearDown shuts it down after each test.
        serve();
    }

    @After public void tearDown() throws Exception {
        server.shutdown();
    }

    static ProfileActivity open(Class<? extends ProfileActivity> type, String extra) throws InterruptedException {
        ProfileActivity activity = Robolectric.buildActivity(type, new Intent().putExtra(extra, 7L)).setup().get();
        // The name arrives after setup, so the helper waits until the view is not empty.
        await(() -> activity.nameView.getText().length() > 0);
        return activity;
    }

    @Test public void eachProfileShowsItsOwnRowsNameAndPicture() throws Exception {
        // The last argument differs per kind and reappears below as the image path that must be
        // requested.
        insertProfile(MemberProvider.getContentUri(gid), "Mia Member", "image_url");
        insertProfile(AttendeeProvider.getContentUri(gid), "Ann Attendee", "avatar_image_url");
        insertProfile(SpeakerProvider.getContentUri(gid), "Sam Speaker", "photo_url");
        // Only attendee and speaker are looped here. The member case has its own test because it
        // adds a field row.
        Object[][] cases = {{AttendeeActivity.class, "attendee_id", "Ann Attendee", "avatar_image_url"},
                {SpeakerActivity.class, "speaker_id", "Sam Speaker", "photo_url"}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            ProfileActivity activity = open((Class<? extends ProfileActivity>) c[0], (String) c[1]);
            assertEquals(c[2], activity.nameView.getText().toString());
            assertEquals(c[2], activity.getTitle().toString());
            await(() -> paths.contains("/" + c[3] + ".png"));
            // Attendee and speaker profiles show no field rows.
            assertEquals(0, activity.fieldsView.getChildCount());
        }
    }

    @Test public void memberShowsPostsAndCommentsRowThatOpensTheMembersSocialFeed() throws Exception {
        insertProfile(MemberProvider.getContentUri(gid), "Mia Member", "image_url");
        ProfileActivity activity = open(MemberActivity.class, "member_id");
        assertEquals("Mia Member", activity.getTitle().toString());
        await(() -> paths.contains("/image_url.png"));
        ViewGroup fields = activity.fieldsView;
        // A member gets exactly one row, leading to their posts and comments.
        assertEquals(1, fields.getChildCount());
        assertEquals(activity.getString(R.string.posts_and_comments), text(fields.getChildAt(0), R.id.label));
        assertEquals("Posts and Comments", text(fields.getChildAt(0), R.id.value));
        fields.getChildAt(0).performClick();
        Intent feed = nextStarted();
        assertEquals(SocialFeedActivity.class.getName(), feed.getComponent().getClassName());
        // The feed is opened for kind members and the profile's id 7.
        assertEquals("members", feed.getStringExtra("feature_kind"));
        assertEquals(7L, feed.getLongExtra("entity_id", 0));
    }
}
