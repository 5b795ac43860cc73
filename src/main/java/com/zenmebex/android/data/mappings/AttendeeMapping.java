/*
 * Maps attendee JSON records to content values for the attendee provider. Each record field is
 * copied one-to-one into a column, with id stored as _id, and rows go to the gathering's attendee
 * URI.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.AttendeeProvider;

public class AttendeeMapping extends SimpleMapping {
    public AttendeeMapping() {
        super(Record.class);
    }

    public static class Record extends EntityJsonRecord {
        String full_name;
        String lead_code;
        String photo_url;
        String avatar_image_url;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // Five columns are written; the constructor argument only sizes the map. Null fields
            // are stored as null column values.
            ContentValues values = new ContentValues(5);

            values.put("_id", id);
            values.put("full_name", full_name);
            values.put("lead_code", lead_code);
            values.put("photo_url", photo_url);
            values.put("avatar_image_url", avatar_image_url);

            return values;
        }
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        // The type argument is ignored, so every record goes to the one attendee URI for the
        // gathering.
        return AttendeeProvider.getContentUri(gathering.getId());
    }
}
