/*
 * Settings for the home screen feature: a background image and fill flag, a rotating message
 * limit, and panels that getSortedPanels returns ordered by row.
 */
package com.zenmebex.android.data.configuration;

import com.zenmebex.android.widget.PhonePanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeFeature extends Feature {
    Image home_background_image;
    boolean home_background_fill;
    int rotating_message_limit;
    List<PhonePanel> panels;

    public Image getHomeBackgroundImage() {
        return home_background_image;
    }

    public boolean getHomeBackgroundFill() {
        return home_background_fill;
    }

    public int getRotatingMessageLimit() {
        return rotating_message_limit;
    }

    /**
     * Sorts a copy, so the parsed list keeps its order. Row subtraction sorts ascending, e.g. rows
     * 3,1,2 give 1,2,3, and panels with equal rows keep their relative order.
     */
    public List<PhonePanel> getSortedPanels() {
        List<PhonePanel> sorted = new ArrayList<>(panels);
        Collections.sort(sorted, (a, b) -> a.row - b.row);
        return sorted;
    }
}
