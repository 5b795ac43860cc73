/*
 * Maps speaker JSON records, with an id, a full name and a photo URL, to content values for the
 * speaker provider, storing id as _id.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.SpeakerProvider;

public class SpeakerMapping extends SimpleMapping {
    public SpeakerMapping() {
        super(Record.class);
    }

    public static class Record extends EntityJsonRecord {
        String full_name;
        String photo_url;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // Three columns are written, and null fields are stored as null values.
            ContentValues values = new ContentValues(3);

            values.put("_id", id);
            values.put("full_name", full_name);
            values.put("photo_url", photo_url);

            return values;
        }
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        // The type argument is ignored, so all records go to the gathering's speakers URI.
        return SpeakerProvider.getContentUri(gathering.getId());
    }
}
