/*
 * Maps exhibitor JSON records to content values for the exhibitor provider. Fields are copied
 * one-to-one into columns, with id stored as _id, and rows go to the gathering's exhibitor URI.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.ExhibitorProvider;

public class ExhibitorMapping extends SimpleMapping {
    public ExhibitorMapping() {
        super(Record.class);
    }

    public static class Record extends EntityJsonRecord {
        /**
         * A boxed Long, so an exhibitor without a location keeps a null column rather than 0.
         */
        Long location_id;
        String name;
        String icon_url;
        String sponsor_level_name;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(5);

            values.put("_id", id);
            values.put("location_id", location_id);
            values.put("name", name);
            values.put("icon_url", icon_url);
            values.put("sponsor_level_name", sponsor_level_name);

            return values;
        }
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        // The type argument is ignored, so all records go to the one exhibitor URI for the
        // gathering.
        return ExhibitorProvider.getContentUri(gathering.getId());
    }
}
