/*
 * Shows one site map as a zoomable tiled map with a marker per location, and a footer describing
 * the tapped location and any exhibitor placed there. Three loaders feed it: the activity's own
 * callbacks load the site map row (zoom, centre, tile source), LocationLoader loads the map's
 * located points, and ExhibitorLoader loads exhibitors with their location name and favourite
 * flag. Each of the last two stores its cursor in a shared field and calls updateOverlay, which
 * rebuilds every marker from whichever cursors are present, so the loaders may finish in any
 * order. NearestNeighborOverlay turns a tap into selection of the closest marker, which
 * hideAnnotations, displayMarker and displayFooter then show.
 */
package com.zenmebex.android.activities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.data.providers.LocationProvider;
import com.zenmebex.android.data.providers.SiteMapProvider;
import com.zenmebex.android.util.ApiCompatability;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.PermissionManager;
import com.zenmebex.android.util.PointUtils;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;
import com.zenmebex.android.widget.map.BlankTileSource;
import com.zenmebex.android.widget.map.LocationOverlayItem;
import com.zenmebex.android.widget.map.TileSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class SiteMapActivity extends FeatureActivity
  implements LoaderManager.LoaderCallbacks<Cursor> {
  private MapView mapView;
  /**
   * Read from the "site_map_id" extra, 0 if absent; used in the site map URI, the location filter
   * and the tracking path.
   */
  private long siteMapId;
  /**
   * Latest cursors from the location and exhibitor loaders; null until loaded or after a reset,
   * and updateOverlay handles either being null.
   */
  private Cursor locationCursor;
  private Cursor exhibitorCursor;
  /**
   * Holds every marker; emptied and refilled on each updateOverlay.
   */
  private ItemizedIconOverlay<LocationOverlayItem> overlay;
  /**
   * Exhibitor per location id, rebuilt on each updateOverlay; when several exhibitors share a
   * location, the one read last wins because put replaces the earlier entry.
   */
  private LongSparseArray<Exhibitor> exhibitorLocationMap = new LongSparseArray<>();
  private RelativeLayout footerView;
  private WebImageView exhibitorIcon;
  private TextView exhibitorNameLabel;
  private TextView exhibitorSponsorNameLabel;
  private TextView locationLabel;
  /**
   * Location preselected through the "location_id" extra; 0 or less means none, and only then are
   * favourites drawn with a star.
   */
  private long locationId;
  /**
   * The marker whose details the footer currently shows; hideAnnotations returns it to its
   * unselected icon.
   */
  private LocationOverlayItem selectedLocation;

  public SiteMapActivity() {
    super("site_maps", false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The storage write permission is requested at runtime only on API 23 and later; 100 is the
    // request code.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PermissionManager.requestWriteExternalStoragePermission(this, 100);
    }


    // Starts with a blank tile source; the real one replaces it in onLoadFinished once the site
    // map row arrives.
    mapView = new MapView(this, new MapTileProviderBasic(this, new BlankTileSource()));
    mapView.setMultiTouchControls(true);
    RelativeLayout root = new RelativeLayout(this);
    root.addView(mapView, new RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
    ));
    setContentView(root);

    overlay = new NearestNeighborOverlay(this);
    mapView.getOverlayManager().add(overlay);

    siteMapId = getIntent().getLongExtra("site_map_id", 0);
    locationId = getIntent().getLongExtra("location_id", 0);

    // This activity's own callbacks load the site map row; the other two loaders are scoped to the
    // active gathering below.
    getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), this);

    long gatheringId = getActiveGathering().getId();
    getSupportLoaderManager().initLoader(generateLoaderId(),
      null,
      new LocationLoader(this, LocationProvider.getContentUri(gatheringId)));
    getSupportLoaderManager().initLoader(generateLoaderId(),
      null,
      new ExhibitorLoader(this, ExhibitorProvider.getContentUri(gatheringId)));

    // The footer starts hidden; displayFooter shows it and hideAnnotations hides it again.
    footerView = new RelativeLayout(this);
    footerView.setPadding(UI.dpToPx(this, 5), UI.dpToPx(this, 3), UI.dpToPx(this, 5), UI.dpToPx(this, 3));
    footerView.setBackgroundColor(0xDD505050);
    footerView.setVisibility(View.GONE);
    RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    footerLayoutParams.setMargins(UI.dpToPx(this, 3), 0, UI.dpToPx(this, 3), UI.dpToPx(this, 3));
    footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    root.addView(footerView, footerLayoutParams);

    LinearLayout footerLabels = new LinearLayout(this);
    footerLabels.setOrientation(LinearLayout.VERTICAL);
    footerView.addView(footerLabels);

    // The icon is a 66dp square pinned to the right edge, while the label column has no rule and
    // sits at the left.
    exhibitorIcon = new WebImageView(this);
    RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(UI.dpToPx(this, 66), UI.dpToPx(this, 66));
    iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    footerView.addView(exhibitorIcon, iconLayoutParams);

    exhibitorNameLabel = new TextView(this);
    exhibitorNameLabel.setLayoutParams(new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
    ));
    exhibitorNameLabel.setTextColor(Color.WHITE);
    exhibitorNameLabel.setTypeface(null, Typeface.BOLD);
    exhibitorNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    // The exhibitor labels start hidden and are shown by displayFooter only when the location has
    // that value; locationLabel stays visible because it always gets the location title.
    exhibitorNameLabel.setVisibility(View.GONE);
    footerLabels.addView(exhibitorNameLabel);

    exhibitorSponsorNameLabel = new TextView(this);
    exhibitorSponsorNameLabel.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
    ));
    exhibitorSponsorNameLabel.setTextColor(Color.WHITE);
    exhibitorSponsorNameLabel.setTypeface(null, Typeface.BOLD);
    exhibitorSponsorNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    exhibitorSponsorNameLabel.setVisibility(View.GONE);
    footerLabels.addView(exhibitorSponsorNameLabel);

    locationLabel = new TextView(this);
    locationLabel.setLayoutParams(new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
    ));
    locationLabel.setTextColor(Color.WHITE);
    locationLabel.setTypeface(null, Typeface.BOLD);
    locationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    footerLabels.addView(locationLabel);
  }



  /**
   * Redraws the selected marker with usePin true, which gives the transparent pin, or the star if
   * it has one, and then hides the footer.
   */
  void hideAnnotations() {
    if (selectedLocation != null) {
      displayMarker(mapView, selectedLocation, false, true);
    }
    footerView.setVisibility(View.GONE);
  }

  @Override
  String getTrackingScreen() {
    // The screen name is the feature type followed by "/show".
    return String.format("%s/show", featureType);
  }

  @Override
  String getTrackingTitle() {
    return String.format("%s - %s", getFeature().getLabel(), getTitle());
  }

  @Override
  String getTrackingPath() {
    // Embeds the active gathering id and this site map's id, which is 0 if the extra was absent.
    return String.format("/apps/%d/gatherings/%d/site_maps/%d", 2545, getActiveGathering().getId(), siteMapId);
  }

  /**
   * Copies one exhibitor row's values at construction, so later cursor moves do not change them.
   */
  public class Exhibitor {
    String iconUrl;
    String sponsorLevelName;
    String name;
    String location;

    public Exhibitor(CursorHelper cursor) {
      this.iconUrl = cursor.getString("icon_url");
      this.sponsorLevelName = cursor.getString("sponsor_level_name");
      this.name = cursor.getString("name");
      this.location = cursor.getString("location_name");
      this.favorite = cursor.getBoolean("favorite");
    }

    public boolean isFavorite() {
      return favorite;
    }

    private boolean favorite;
  }

  /**
   * Rebuilds all markers from scratch: it clears the overlay and the map, indexes exhibitors by
   * location id, then adds one item per location row. With a null location cursor it only clears;
   * a null exhibitor cursor just means no marker carries exhibitor data.
   */
  void updateOverlay() {
    overlay.removeAllItems();
    exhibitorLocationMap.clear();

    if (locationCursor != null) {
      if (exhibitorCursor != null) {
        // Rewinds to before the first row so moveToNext visits every row, since an earlier pass
        // left the cursor at the end.
        exhibitorCursor.moveToPosition(-1);
        CursorHelper cursor = new CursorHelper(exhibitorCursor);
        while (exhibitorCursor.moveToNext()) {
          exhibitorLocationMap.put(cursor.getLong("location_id"), new Exhibitor(cursor));
        }
      }

      locationCursor.moveToPosition(-1);
      CursorHelper cursor = new CursorHelper(locationCursor);
      while (locationCursor.moveToNext()) {
        long locationId = cursor.getLong("_id");
        String name = cursor.getString("name");
        GeoPoint location = new GeoPoint(
          cursor.getDouble("latitude"),
          cursor.getDouble("longitude")
        );
        // Null when no exhibitor sits at this location; then only location_id goes into the data
        // map.
        Exhibitor exhibitor = exhibitorLocationMap.get(locationId);
        Map<String, String> locationData = new HashMap<>();
        locationData.put("location_id", String.valueOf(locationId));

        if (exhibitor != null) {
          locationData.put("exhibitorName", exhibitor.name);
          locationData.put("exhibitorSponsorLevel", exhibitor.sponsorLevelName);
          locationData.put("exhibitorIconUrl", exhibitor.iconUrl);
        }

        // Favourites get a star only when nothing was preselected; e.g. when opened with
        // location_id 7, a favourited exhibitor at location 3 keeps usePin true and gets the
        // transparent pin.
        Boolean usePin = true;
        if (this.locationId <= 0 && exhibitor != null && exhibitor.isFavorite()) {
          locationData.put("iconName", "star");
          usePin = false;
        }

        LocationOverlayItem item = new LocationOverlayItem(
          name, null, location, locationData);

        // The preselected location becomes the selection: its name becomes the title, the map
        // centres on it and the footer shows it. With usePin false and no iconName, displayMarker
        // gives it map_pin.
        if (this.locationId > 0 && this.locationId == locationId) {
          setTitle(name);
          selectedLocation = item;
          displayMarker(mapView, item, false, false);
          IGeoPoint selectedPin = item.getPoint();
          IMapController controller = mapView.getController();
          controller.setCenter(selectedPin);
          displayFooter(item);
        } else {
          displayMarker(mapView, item, false, usePin);
        }

        // Anchors the marker image at its bottom centre, so the pin's lower edge sits on the
        // coordinate.
        item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        overlay.addItem(item);
      }
    }
  }

  /**
   * Picks the drawable: the transparent pin when usePin is true and no iconName is set, the
   * starred pin when iconName is "star", otherwise map_pin, the icon used for taps and
   * preselection. With animate true the map also pans to the point.
   */
  void displayMarker(MapView mapview, LocationOverlayItem target, Boolean animate, Boolean usePin) {

    if (usePin && target.getLocationData().get("iconName") == null) {
      target.setMarker(ApiCompatability.getDrawable(this, R.drawable.map_pin_transparent, null));
    } else if (target.getLocationData().get("iconName") != null && target.getLocationData().get("iconName").equals("star")) {
      target.setMarker(ApiCompatability.getDrawable(this, R.drawable.map_pin_starred, null));
    } else {
      target.setMarker(ApiCompatability.getDrawable(this, R.drawable.map_pin, null));
    }

    if (animate) {
      mapview.getController().animateTo(target.getPoint());
    }
  }

  /**
   * Each exhibitor field is shown only if the item's data map holds it, so a location without an
   * exhibitor shows just its title.
   */
  void displayFooter(LocationOverlayItem target) {
    if (target.getLocationData().get("exhibitorName") != null) {
      exhibitorNameLabel.setText(target.getLocationData().get("exhibitorName"));
      exhibitorNameLabel.setVisibility(View.VISIBLE);
    } else {
      exhibitorNameLabel.setVisibility(View.GONE);
    }

    if (target.getLocationData().get("exhibitorSponsorLevel") != null) {
      exhibitorSponsorNameLabel.setText(target.getLocationData().get("exhibitorSponsorLevel"));
      exhibitorSponsorNameLabel.setVisibility(View.VISIBLE);
    } else {
      exhibitorSponsorNameLabel.setVisibility(View.GONE);
    }

    if (target.getLocationData().get("exhibitorIconUrl") != null) {
      exhibitorIcon.setImageURL(target.getLocationData().get("exhibitorIconUrl"));
      exhibitorIcon.setVisibility(View.VISIBLE);
    } else {
      exhibitorIcon.setVisibility(View.GONE);
    }
    locationLabel.setText(target.getTitle());
    footerView.setVisibility(View.VISIBLE);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle data) {
    String[] projection = {
      "_id",
      "name",
      "center",
      "zoom_start",
      "zoom_levels",
      "tile_url_template",
      "map_image_hash",
    };

    return new CursorLoader(
      this, SiteMapProvider.getContentUri(getActiveGathering().getId(), siteMapId),
      projection, null, null, null
    );
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // An empty result leaves the map as it is and skips tracking.
    if (cursor.moveToFirst()) {
      trackView();
      CursorHelper data = new CursorHelper(cursor);
      // The stored start zoom is raised by 2; e.g. zoom_start 1 opens at zoom 3.
      mapView.getController().setZoom(data.getInt("zoom_start") + 2);


      // The default title and centre are used unless a location was preselected and the locations
      // have already loaded, in which case updateOverlay has already centred on it. If this row
      // loads first, updateOverlay re-centres on the location later.
      if (locationId <= 0 || locationCursor == null) {
        setTitle(data.getString("name"));
        IGeoPoint point = data.getGeoPoint("center");
        mapView.getController().setCenter(point);
        Point size  = UI.getDisplaySize(this);
        // Shifts the view by half the display width plus 30 and half the height minus 120 pixels;
        // e.g. on a 1080x1920 display it scrolls by (570, 840).
        mapView.getController().scrollBy(size.x/2 + 30, (size.y/2)-120);
      }

      // Replaces the blank tile source from onCreate with one built from this row's image hash and
      // URL template; e.g. zoom_levels 4 is passed as 7.
      TileSource tileSource = new TileSource(
        data.getString("map_image_hash"),
        2,
        data.getInt("zoom_levels") + 3,
        data.getString("tile_url_template")
      );
      mapView.setTileSource(tileSource);
    }
  }

  /**
   * Nothing to release, since the site map cursor is only read inside onLoadFinished and is not
   * kept.
   */
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }

  /**
   * Loads the located points of the current site map and hands the cursor to updateOverlay when it
   * finishes, or null on reset.
   */
  private class LocationLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    Context context;
    Uri contentUri;

    public LocationLoader(Context context, Uri contentUri) {
      this.context = context;
      this.contentUri = contentUri;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
      String[] projection = {
        "_id", "name", "latitude", "longitude"
      };
      // Rows without a latitude are left out, so every row can be placed as a point; siteMapId is
      // bound as the argument.
      String where = "site_map_id = ? AND latitude IS NOT NULL";
      return new CursorLoader(this.context,
      contentUri,
      projection,
      where,
      new String[]{
        String.valueOf(siteMapId)
      },
      null
      );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      locationCursor = cursor;
      updateOverlay();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
      locationCursor = null;
      updateOverlay();
    }
  }

  /**
   * Selects markers by screen distance rather than by marker bounds: a tap picks the marker
   * nearest the touch if it lies within 200 pixels. The four Points are scratch buffers reused on
   * every tap and comparison.
   */
  class NearestNeighborOverlay extends ItemizedIconOverlay<LocationOverlayItem> {

    Point touchScreenPoint = new Point();
    Point itemPoint = new Point();
    Point lhItemPoint = new Point();
    Point rhItemPoint = new Point();

    NearestNeighborOverlay(Context context) {
      // Starts with an empty item list and no listener; the listener is assigned just after,
      // through the protected field.
      super(context, new ArrayList<LocationOverlayItem>(0), null);
      mOnItemGestureListener = new OnItemGestureListener<LocationOverlayItem>() {

        @Override
        public boolean onItemSingleTapUp(int index, LocationOverlayItem item) {
          hideAnnotations();
          selectedLocation = item;
          displayMarker(mapView, item, true, false);
          displayFooter(item);

          return true;
        }

        @Override
        public boolean onItemLongPress(int index, LocationOverlayItem item) {
          // Returning false leaves long presses unhandled.
          return false;
        }
      };
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event, final MapView mapView) {
      // The base class's tap handling runs only when no marker was close enough.
      return activateSelectedItems(event, mapView, new ActiveItem() {
        @Override
        public boolean run(int index) {
          // onSingleTapUpHelper, from the osmdroid base class, passes the item on to
          // onItemSingleTapUp above.
          return mOnItemGestureListener != null && onSingleTapUpHelper(index, mItemList.get(index), mapView);
        }
      })
      || super.onSingleTapUp(event, mapView);
    }

    private boolean activateSelectedItems(MotionEvent event, MapView mapView, final ActiveItem task) {
      // With no markers, for example before the locations load, there is nothing to pick, and
      // get(0) below would fail.
      if (mItemList.isEmpty()) {
        return false;
      }

      final Projection pj = mapView.getProjection();
      // Converts the touch to a geo point and back, so it is in the same projected pixel space as
      // the items converted below.
      pj.toPixels(pj.fromPixels((int) event.getX(), (int) event.getY()), touchScreenPoint);

      // Sorts a copy by distance, so the order of mItemList, which indexOf relies on, stays as it
      // is.
      List<LocationOverlayItem> activated = new ArrayList<>(mItemList);
      Collections.sort(activated, new Comparator<OverlayItem>() {
        @Override
        public int compare(OverlayItem lhs, OverlayItem rhs) {
          // Each comparison reprojects both items into the shared buffers.
          pj.toPixels(lhs.getPoint(), lhItemPoint);
          pj.toPixels(rhs.getPoint(), rhItemPoint);

          double lhDistance = PointUtils.distance(touchScreenPoint, lhItemPoint);
          double rhDistance = PointUtils.distance(touchScreenPoint, rhItemPoint);

          return Double.compare(lhDistance, rhDistance);
        }
      });

      /* Activate the nearest item if it is close enough to the touch */
      LocationOverlayItem lhItem = activated.get(0);
      pj.toPixels(lhItem.getPoint(), itemPoint);
      double lhSDistance = PointUtils.distance(touchScreenPoint, itemPoint);
      // Only a distance below 200, as measured by PointUtils.distance, counts; a tap farther from
      // every marker returns false.
      if (lhSDistance < 200.0) {
        // indexOf maps the nearest item back to its position in mItemList; true is returned
        // whatever the task returns.
        task.run(mItemList.indexOf(lhItem));
        return true;
      }

      return false;
    }
  }

  /**
   * Loads every exhibitor of the gathering, with no site map filter; updateOverlay matches them to
   * this map's locations by location id.
   */
  class ExhibitorLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    Context context;
    Uri contentUri;

    public ExhibitorLoader(Context context, Uri contentUri) {
      this.context = context;
      this.contentUri = contentUri;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
      // LIMIT 1 keeps the subquery to a single name.
      String locationNameSubQuery =
        "(SELECT name FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1) AS location_name";

      // Gives 1 when a non-removed favourite row exists for the exhibitor, otherwise NULL.
      String favoriteQuery =
        "(SELECT 1 FROM favorite_resources fr WHERE fr.entity_id = exhibitors._id AND fr.kind = 'exhibitor' AND fr.removed_at IS NULL) AS favorite";

      String[] projection = {
        "exhibitors._id",
        "icon_url",
        "exhibitors.name",
        "sponsor_level_name",
        "location_id",
        locationNameSubQuery,
        favoriteQuery
      };

      return new CursorLoader(this.context, this.contentUri, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      // The location cursor may still be null, in which case updateOverlay only clears the
      // markers.
      SiteMapActivity.this.exhibitorCursor = cursor;
      updateOverlay();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
      // Dropping the reference keeps updateOverlay from reading a cursor the loader no longer
      // provides.
      SiteMapActivity.this.exhibitorCursor = null;
      updateOverlay();
    }
  }
}
