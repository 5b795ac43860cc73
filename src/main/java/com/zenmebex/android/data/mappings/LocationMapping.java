/*
 * Maps location JSON records to content values for the location provider. Fields are copied
 * one-to-one into columns, with id stored as _id, and rows go to the gathering's location URI.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.LocationProvider;

public class LocationMapping extends SimpleMapping {
    public LocationMapping() {
        super(Record.class);
    }

    public static class Record extends EntityJsonRecord {
        Long site_map_id;
        String name;
        /**
         * Boxed Doubles keep missing coordinates as null instead of 0.0.
         */
        Double latitude;
        Double longitude;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(5);

            values.put("_id", id);
            values.put("site_map_id", site_map_id);
            values.put("name", name);
            values.put("latitude", latitude);
            values.put("longitude", longitude);

            return values;
        }
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        // The type argument is ignored, so all records go to the one locations URI for the
        // gathering.
        return LocationProvider.getContentUri(gathering.getId());
    }
}
