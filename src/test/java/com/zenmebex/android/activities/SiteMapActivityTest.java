/*
 * Exercises the site map screen against a seeded content database: one map, two booths with
 * coordinates on it, a location without coordinates, one on another map, and an exhibitor at booth
 * 11 that is a favourite. Each test opens the activity with open, waits for its loaders, then
 * finds the MapView and the footer by their position in the layout root. Taps are sent as touch
 * events at pixel offsets from a pin's projected point, and the footer's visible text is read back
 * as one string. The static helpers settle, tap and visibleTexts and the ZoomButtons shadow are
 * shared with other tests.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.GatheringDatabaseOpenHelper;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.data.providers.LocationProvider;
import com.zenmebex.android.data.providers.SiteMapProvider;
import com.zenmebex.android.util.UserTracker;
import com.zenmebex.android.widget.map.LocationOverlayItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

import java.time.Duration;
import java.util.List;

import static com.zenmebex.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ZoomButtons shadow below replaces Robolectric's own so that zooming the MapView doesn't
 * fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SiteMapActivityTest.ZoomButtons.class)
public class SiteMapActivityTest {
    /**
     * The booths share a latitude and differ by ten degrees of longitude, which at zoom 3 is close
     * enough that a tap 35 pixels right of booth 11 is nearer booth 12.
     */
    static final GeoPoint BOOTH_11 = new GeoPoint(38.8951, -77.0364), BOOTH_12 = new GeoPoint(38.8951, -67.0364);
    private SiteMapActivity activity;
    private MapView map;

    @Before public void setUp() {
        bindSyncService();
        // The tile URL template carries zoom, x and y placeholders, and these zoom settings are
        // expected to open the map at zoom 3.
        insert(SiteMapProvider.getContentUri(1), "_id", 1, "name", "Exhibit Hall", "center", "38.8951,-77.0364,0.0", "zoom_start", 1,
                "zoom_levels", 3, "map_image_hash", "hall", "tile_url_template", "http://127.0.0.1:8765/tiles/{{ zoom }}/{{ x }}/{{ y }}.png");
        insert(LocationProvider.getContentUri(1), "_id", 11, "site_map_id", 1, "name", "Booth 11", "latitude", 38.8951, "longitude", -77.0364);
        insert(LocationProvider.getContentUri(1), "_id", 12, "site_map_id", 1, "name", "Booth 12", "latitude", 38.8951, "longitude", -67.0364);
        // Lobby has no coordinates and Elsewhere belongs to site map 2, so only booths 11 and 12
        // become pins, which is why the overlay is expected to hold 2 items.
        insert(LocationProvider.getContentUri(1), "_id", 13, "site_map_id", 1, "name", "Lobby");
        insert(LocationProvider.getContentUri(1), "_id", 14, "site_map_id", 2, "name", "Elsewhere", "latitude", 38.8951, "longitude", -77.0364);
        insert(ExhibitorProvider.getContentUri(1), "_id", 21, "location_id", 11, "name", "Acme", "sponsor_level_name", "Gold",
                "icon_url", "http://127.0.0.1:8765/icons/acme.png");
        // Marking exhibitor 21 as a favourite is what gives booth 11, its location, the starred
        // pin.
        GatheringDatabaseOpenHelper.getDatabase(application(), 1).execSQL(
                "INSERT INTO favorite_resources (entity_id, kind) VALUES (21, 'exhibitor')");
    }

    @Test public void showsTheSiteMapWithItsZoomCentreTilesPinsAndTracking() throws Exception {
        open(0);
        assertEquals("Exhibit Hall", activity.getSupportActionBar().getTitle().toString());
        assertEquals(3, map.getZoomLevel());
        assertAt(BOOTH_11, map.getWidth() / 2, map.getHeight() / 2);
        OnlineTileSourceBase tiles = (OnlineTileSourceBase) map.getTileProvider().getTileSource();
        // A tile asked for at zoom 4 must give a URL with zoom 2, so the source shifts the zoom
        // before filling the template, while x 3 and y 5 pass through unchanged.
        assertEquals("http://127.0.0.1:8765/tiles/2/3/5.png", tiles.getTileURLString(new MapTile(4, 3, 5)));
        assertEquals(2, overlay().size());
        List<UserTracker.PageView> views = UserTracker.getPageViews();
        assertEquals("/apps/2545/gatherings/1/site_maps/1", views.get(views.size() - 1).getUrl());
        // The footer stays hidden until a pin is selected.
        assertEquals(View.GONE, footer().getVisibility());
    }

    @Test public void tappingAPinShowsItsExhibitorInTheFooter() throws Exception {
        open(0);
        tap(BOOTH_11, 0, 0);
        // Booth 11 has an exhibitor, so the footer shows its name, sponsor level and location, and
        // footer child 1 becomes visible; booth 12 has none, so only its name shows and that child
        // is hidden again.
        assertEquals("Acme\nGold\nBooth 11\n", visibleTexts(footer()));
        assertEquals(View.VISIBLE, footer().getChildAt(1).getVisibility());
        tap(BOOTH_12, 0, 0);
        assertEquals("Booth 12\n", visibleTexts(footer()));
        assertEquals(View.GONE, footer().getChildAt(1).getVisibility());
    }

    @Test public void anAskedLocationIsCentredTitledAndShownWithoutStars() throws Exception {
        // Opening with a location id centres the map on it, uses its name as the title and
        // preselects it; every other pin, even the favourite booth 11, is drawn transparent.
        open(12);
        assertEquals("Booth 12", activity.getTitle().toString());
        assertAt(BOOTH_12, map.getWidth() / 2, map.getHeight() / 2);
        assertEquals("Booth 12\n", visibleTexts(footer()));
        assertEquals(R.drawable.map_pin, marker("Booth 12"));
        assertEquals(R.drawable.map_pin_transparent, marker("Booth 11"));
    }

    @Test public void favouritesAreStarredAndTheSelectedPinIsMarked() throws Exception {
        open(0);
        // In a plain open the favourite is starred and the rest are transparent; a selected pin
        // gets the plain marker, and selecting another pin gives the first one its previous marker
        // back.
        assertEquals(R.drawable.map_pin_starred, marker("Booth 11"));
        assertEquals(R.drawable.map_pin_transparent, marker("Booth 12"));
        tap(BOOTH_12, 0, 0);
        assertEquals(R.drawable.map_pin, marker("Booth 12"));
        tap(BOOTH_11, 0, 0);
        assertEquals(R.drawable.map_pin_transparent, marker("Booth 12"));
        assertEquals(R.drawable.map_pin_starred, marker("Booth 11"));
    }

    @Test public void aTapSelectsTheNearestPinWithin200Pixels() throws Exception {
        open(0);
        // Offset (-130, 165) is about 210 pixels from booth 11, so nothing is selected; (-120,
        // 150) is about 192 pixels away and selects it.
        tap(BOOTH_11, -130, 165);
        assertEquals(View.GONE, footer().getVisibility());
        tap(BOOTH_11, -120, 150);
        assertTrue(visibleTexts(footer()).endsWith("Booth 11\n"));
        // 35 pixels right of booth 11 is nearer booth 12, so the nearest pin wins rather than the
        // first one in range.
        tap(BOOTH_11, 35, 0);
        assertEquals("Booth 12\n", visibleTexts(footer()));
    }

    /**
     * Pairs alternate column name and value; every value is stored as its string form, and an odd
     * count throws on the missing value.
     */
    private static void insert(android.net.Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        application().getContentResolver().insert(uri, values);
    }

    private void open(long locationId) throws InterruptedException {
        // site_map_id is always 1, and location_id is added only when positive, so 0 means no
        // location is asked for.
        Intent intent = new Intent(application(), SiteMapActivity.class).putExtra("site_map_id", 1L);
        if (locationId > 0) intent.putExtra("location_id", locationId);
        activity = Robolectric.buildActivity(SiteMapActivity.class, intent).setup().get();
        settle(activity.getSupportLoaderManager());
        // The map is expected as the first child of the layout root and the footer as the second.
        map = (MapView) root().getChildAt(0);
    }

    // loaders query on background threads
    static void settle(LoaderManager loaders) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper so loader
        // results get delivered; the final idle runs work posted after the last loader finished,
        // and a timeout does not fail by itself.
        for (int i = 0; i < 500 && loaders.hasRunningLoaders(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup root() {
        // The first child of the content frame is the activity's own layout root.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private ViewGroup footer() {
        return (ViewGroup) root().getChildAt(1);
    }

    @SuppressWarnings("unchecked")
    private ItemizedIconOverlay<LocationOverlayItem> overlay() {
        // The pin overlay is expected to be the first overlay on the map.
        return (ItemizedIconOverlay<LocationOverlayItem>) map.getOverlays().get(0);
    }

    private int marker(String title) {
        for (int i = 0; i < overlay().size(); i++) {
            if (overlay().getItem(i).getTitle().equals(title)) {
                // Returns the resource id that the item's marker drawable was created from, and
                // throws an AssertionError naming the title when no pin has it.
                return shadowOf(overlay().getItem(i).getMarker(0)).getCreatedFromResId();
            }
        }
        throw new AssertionError(title);
    }

    private void tap(GeoPoint point, int dx, int dy) {
        // Offsets are in screen pixels from the point's projected position, so tests can tap a set
        // distance away from a pin.
        Point pixel = map.getProjection().toPixels(point, null);
        tap(map, pixel.x + dx, pixel.y + dy);
    }

    // finger down and up, then the time a single tap takes to be confirmed
    public static void tap(MapView map, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, so the map reads them as one gesture.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // osmdroid loses a few pixels keeping a centre across zooms
    private void assertAt(GeoPoint point, int x, int y) {
        Point pixel = map.getProjection().toPixels(point, null);
        // Each axis may be off by up to 10 pixels, and a failure reports the actual pixel.
        assertTrue(pixel.toString(), Math.abs(pixel.x - x) <= 10 && Math.abs(pixel.y - y) <= 10);
    }

    static String visibleTexts(View view) {
        // Views that aren't visible add nothing, so a hidden footer yields an empty string;
        // otherwise each TextView adds its text and a newline, children depth first.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) builder.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return builder.toString();
    }

    // Robolectric's ZoomButtonsController shadow builds no controls, which osmdroid's MapView enables on each zoom
    @Implements(android.widget.ZoomButtonsController.class)
    public static class ZoomButtons extends ShadowZoomButtonsController {
        /**
         * Both setters are left empty, so the map's enable calls do nothing.
         */
        @Implementation protected void setZoomInEnabled(boolean enabled) {}
        @Implementation protected void setZoomOutEnabled(boolean enabled) {}
    }
}
