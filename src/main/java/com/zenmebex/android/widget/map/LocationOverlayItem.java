/*
 * Map marker that carries, besides its title, snippet and position, a string-to-string map of
 * extra location data supplied by the caller.
 */
package com.zenmebex.android.widget.map;

import java.util.HashMap;
import java.util.Map;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class LocationOverlayItem extends OverlayItem {
    private Map<String, String> locationData = new HashMap<String, String>();

    public LocationOverlayItem(final String title, final String snippet, final GeoPoint geoPoint, Map<String, String> locationData) {
        super(title, snippet, geoPoint);
        // Keeps the caller's map object itself, so later changes on either side show through
        // getLocationData.
        this.locationData = locationData;
    }
    public Map<String, String> getLocationData() {
        return locationData;
    }
}
