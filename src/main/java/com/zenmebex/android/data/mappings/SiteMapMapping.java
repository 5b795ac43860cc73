/*
 * Turns a site map record parsed from JSON into content values for the gathering's site map
 * provider. It stores the map image, its centre as text, the zoom settings and a tile URL
 * template.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.SiteMapProvider;

import org.osmdroid.util.GeoPoint;

public class SiteMapMapping extends SimpleMapping {
    public SiteMapMapping() {
        super(Record.class);
    }

    /**
     * Gets its id from EntityJsonRecord.
     */
    public static class Record extends EntityJsonRecord {
        String name;
        String map_image_url;
        String map_image_hash;
        GeoPoint center;
        /**
         * Primitive ints, so zoom values missing from the JSON are stored as 0.
         */
        int zoom_start;
        int zoom_levels;
        String tile_url_template;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // Sized for the eight columns written below.
            ContentValues values = new ContentValues(8);

            values.put("_id", id);
            values.put("name", name);
            values.put("map_image_url", map_image_url);
            values.put("map_image_hash", map_image_hash);
            // center must be non-null. It is stored in its toString form, so readers must parse
            // that same form back.
            values.put("center", center.toString());
            values.put("zoom_start", zoom_start);
            values.put("zoom_levels", zoom_levels);
            values.put("tile_url_template", tile_url_template);

            return values;
        }
    }

    /**
     * The URI depends only on the gathering id.
     */
    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return SiteMapProvider.getContentUri(gathering.getId());
    }
}
