/*
 * Checks the sessions list: one event row inserted into the provider appears with its day and
 * location, and tapping it starts PersonCheckInActivity carrying the event's id 12 as event_id.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.EventProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zenmebex.android.AppTestSupport.nextStarted;
import static com.zenmebex.android.activities.TabBarActivityTest.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {
    @Test public void sessionsListTheEventsAndATapOpensTheBadgeScannerForOne() {
        insert(EventProvider.getContentUri(1), "_id", 12, "name", "Keynote", "day_time", "Fri, Jan 15 9:00 AM", "location_name", "Hall A");
        ListView list = (ListView) Robolectric.setupActivity(EventListActivity.class).findViewById(android.R.id.list);
        // The list fills asynchronously, so the test waits for the row instead of asserting at
        // once.
        await(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Fri, Jan 15 9:00 AM Hall A", ((TextView) row.findViewById(R.id.event_day_time)).getText() + " "
            + ((TextView) row.findViewById(R.id.event_location)).getText());
        // The row id passed here is the event's _id, which the activity is expected to forward.
        list.performItemClick(row, 0, 12);
        Intent scanner = nextStarted();
        assertEquals(PersonCheckInActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(12, scanner.getLongExtra("event_id", 0));
    }
}
