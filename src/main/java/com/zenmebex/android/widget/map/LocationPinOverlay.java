/*
 * Overlay of location pins that starts with no items and shows an item's title in a long toast
 * whenever it is tapped or long-pressed.
 */
package com.zenmebex.android.widget.map;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import org.osmdroid.views.overlay.ItemizedIconOverlay;

public class LocationPinOverlay extends ItemizedIconOverlay<LocationOverlayItem> {
    /**
     * @param context passed to the overlay and used to show item titles
     */
    public LocationPinOverlay(final Context context) {
        super(
            context,
            new ArrayList<LocationOverlayItem>(0),
            new OnItemGestureListener<LocationOverlayItem>() {

                @Override
                public boolean onItemSingleTapUp(final int index, final LocationOverlayItem item) {
                    Toast.makeText(context, item.getTitle(), Toast.LENGTH_LONG).show();
                    // Returning true marks the single tap as handled.
                    return true;
                }

                @Override
                public boolean onItemLongPress(final int index, final LocationOverlayItem item) {
                    Toast.makeText(context, item.getTitle(), Toast.LENGTH_LONG).show();
                    // Returns false, so the long press is not reported as handled even though the
                    // title is still shown.
                    return false;
                }
            });
    }
}
