/*
 * Shared Gson instance that can also read GeoPoint values from comma-separated strings. For
 * example, "52.5,13.4" is split at the comma into the point's coordinates.
 */
package com.zenmebex.android.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.osmdroid.util.GeoPoint;

public class ResourceDependency {
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(GeoPoint.class, (JsonDeserializer<GeoPoint>) (json, type, context) ->
                    GeoPoint.fromDoubleString(json.getAsString(), ','))
            .create();
}
