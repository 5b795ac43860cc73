/*
 * Checks that opening the registration screen loads the registration page into its web view and
 * records a page view with the expected path and title.
 */
package com.zenmebex.android.activities;

import com.zenmebex.android.util.UserTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
    @Test public void showsTheRegistrationLinkAndIsTrackedAsShow() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // The shadowed web view only records the URL handed to it, so the check needs no page to
        // actually load.
        assertEquals("http://127.0.0.1:8765/registration", shadowOf(activity.webView).getLastLoadedUrl());
        // Only the most recent page view is read, so views tracked by earlier activities in the
        // same run don't affect the result.
        List<UserTracker.PageView> views = UserTracker.getPageViews();
        assertEquals("registration/show", views.get(views.size() - 1).getPath());
        assertEquals("Register", views.get(views.size() - 1).getTitle());
    }
}
