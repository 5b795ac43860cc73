/*
 * Builds the display strings for event times, days and sort keys. Each method picks a pattern,
 * from string resources or a fixed one, and passes the server timestamp to a
 * ServerDateTimeFormatter bound to the event's zone. After includeZoneNotEqualToZone is called,
 * the time methods append the zone abbreviation whenever the event zone differs from the reference
 * zone.
 */
package com.zenmebex.android.data.mappings;

import android.content.res.Resources;

import com.zenmebex.android.R;

import java.util.TimeZone;

public class ServerEventDateTimeFormatter {
    private Resources resources;
    private ServerDateTimeFormatter serverFormatter;
    /**
     * Stays false until includeZoneNotEqualToZone is called; this guards the comparison with
     * referenceTimeZone, which is null before then.
     */
    private boolean includeZoneWhenReferenceZoneDiffers = false;
    private TimeZone timeZone;
    private TimeZone referenceTimeZone;

    public ServerEventDateTimeFormatter(Resources resources, String zone) {
        this(resources, TimeZone.getTimeZone(zone));
    }

    public ServerEventDateTimeFormatter(Resources resources, TimeZone zone) {
        this.resources = resources;
        this.timeZone = zone;

        // Every output uses this zone.
        serverFormatter = new ServerDateTimeFormatter(zone);
    }

    /**
     * Gives start time, then " - " and end time when endAt is non-null, using the hour_minute
     * pattern for both.
     */
    public String formatEventTime(String startAt, String endAt) {
        StringBuilder builder = new StringBuilder();

        String displayFormat = resources.getString(R.string.hour_minute);
        builder.append(serverFormatter.format(startAt, displayFormat));

        if (endAt != null) {
            builder.append(" - ");
            builder.append(serverFormatter.format(endAt, displayFormat));
        }

        // The "z" pattern on the start time adds the zone's short name as it applies at the start
        // instant.
        if (includeZoneWhenReferenceZoneDiffers && !timeZone.equals(referenceTimeZone)) {
            builder.append(" ");
            builder.append(serverFormatter.format(startAt, "z"));
        }

        return builder.toString();
    }

    /**
     * Day label only, with no time and no zone suffix.
     */
    public String formatEventDay(String eventStartAt) {
        String displayFormat = resources.getString(R.string.weekday_month_day);
        return serverFormatter.format(eventStartAt, displayFormat);
    }

    /**
     * The start carries the full weekday, date and time. The end is shortened to hour and minute,
     * on the assumption that the event ends on the same day.
     */
    String formatEventDayTime(String eventStartAt, String eventEndAt) {
        StringBuilder builder = new StringBuilder();

        String displayFormat = resources.getString(R.string.weekday_month_day_hour_minute);
        builder.append(serverFormatter.format(eventStartAt, displayFormat));

        if (eventEndAt != null) {
            builder.append(" - ");
            displayFormat = resources.getString(R.string.hour_minute);
            builder.append(serverFormatter.format(eventEndAt, displayFormat));
        }

        if (includeZoneWhenReferenceZoneDiffers && !timeZone.equals(referenceTimeZone)) {
            builder.append(" ");
            builder.append(serverFormatter.format(eventStartAt, "z"));
        }

        return builder.toString();
    }

    /**
     * Zero-padded year-month-day-hour:minute in the event zone sorts as plain strings in time
     * order.
     */
    public String formatSortDate(String eventStartAt) {
        String format = "yyyy-MM-dd-HH:mm";
        return serverFormatter.format(eventStartAt, format);
    }

    /**
     * Enabling cannot be undone, and a later call only replaces the reference zone.
     */
    public void includeZoneNotEqualToZone(TimeZone zone) {
        referenceTimeZone = zone;
        includeZoneWhenReferenceZoneDiffers = true;
    }
}
