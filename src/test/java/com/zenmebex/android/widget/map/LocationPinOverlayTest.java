/*
 * Checks that tapping a pin of a LocationPinOverlay on an osmdroid MapView shows the item's title
 * as a toast. The map is centered on its one item, drawn once so the markers are placed, and
 * tapped just above the item's pixel.
 */
package com.zenmebex.android.widget.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;

import com.zenmebex.android.activities.SiteMapActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses the ZoomButtons shadow from SiteMapActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SiteMapActivityTest.ZoomButtons.class)
public class LocationPinOverlayTest {
    @Test public void tappingAnItemShowsItsTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView map = new MapView(activity);
        activity.setContentView(map);
        LocationPinOverlay overlay = new LocationPinOverlay(activity);
        GeoPoint point = new GeoPoint(38.8951, -77.0364);
        overlay.addItem(new LocationOverlayItem("Booth 11", null, point, new HashMap<>()));
        map.getOverlays().add(overlay);
        map.getController().setCenter(point);
        // Runs pending main-looper work so the centering applies before the projection is read.
        shadowOf(Looper.getMainLooper()).idle();

        overlay.draw(new Canvas(), map, false); // places the markers, as the map does before any tap
        Point pixel = map.getProjection().toPixels(point, null);
        // A tap 5 pixels above the item's pixel still hits the item.
        SiteMapActivityTest.tap(map, pixel.x, pixel.y - 5);
        assertEquals("Booth 11", ShadowToast.getTextOfLatestToast());
    }
}
