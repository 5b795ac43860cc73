/*
 * Maps event JSON records to content values for the event provider. Most fields are copied
 * directly. The start and end strings are turned into a single formatted day_time column, using
 * app resources and the gathering's time zone.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.EventProvider;

public class EventMapping extends SimpleMapping {
    public EventMapping() {
        super(Record.class);
    }

    public static class Record extends EntityJsonRecord {
        String name;
        String location_name;
        String starts_at;
        String ends_at;
        String check_in_code;
        String check_in_starts_at;
        String check_in_ends_at;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(7);

            values.put("_id", id);
            values.put("name", name);
            values.put("location_name", location_name);
            // A new formatter is built for each record from the gathering's time zone, so day_time
            // is fixed at mapping time in that zone rather than the device's. The raw starts_at
            // and ends_at values are not stored.
            values.put("day_time", new ServerEventDateTimeFormatter(resources, gathering.getTimeZone())
                    .formatEventDayTime(starts_at, ends_at));
            values.put("check_in_code", check_in_code);
            values.put("check_in_starts_at", check_in_starts_at);
            values.put("check_in_ends_at", check_in_ends_at);

            return values;
        }
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        // Every record type is sent to the gathering's events URI.
        return EventProvider.getContentUri(gathering.getId());
    }
}
