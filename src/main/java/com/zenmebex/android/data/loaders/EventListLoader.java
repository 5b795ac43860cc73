/*
 * Shared constants for showing event lists: the columns to query, the columns to display along
 * with their matching view ids, and the text color role for each of those views.
 */
package com.zenmebex.android.data.loaders;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap.TextColor;

import java.util.HashMap;
import java.util.Map;

public class EventListLoader {
    public static final String[] EVENTS_PROJECTION = {"_id", "name", "location_name"};

    /**
     * Index-aligned with EVENT_VIEW_IDS: name goes to event_name, day_time to event_day_time, and
     * location_name to event_location.
     */
    public static final String[] SPEAKER_EVENT_DISPLAY_COLUMNS = {"name", "day_time", "location_name"};

    public static final int[] EVENT_VIEW_IDS = {R.id.event_name, R.id.event_day_time, R.id.event_location};

    public static final Map<Integer, TextColor> EVENT_LIST_TEXT_COLORS = new HashMap<>();

    static {
        EVENT_LIST_TEXT_COLORS.put(R.id.event_name, TextColor.PRIMARY);
        EVENT_LIST_TEXT_COLORS.put(R.id.event_day_time, TextColor.SECONDARY);
        EVENT_LIST_TEXT_COLORS.put(R.id.event_location, TextColor.TERTIARY);
    }
}
