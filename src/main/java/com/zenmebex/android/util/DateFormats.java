/*
 * Parses server timestamps into epoch milliseconds and formats dates and times for display.
 */
package com.zenmebex.android.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {
    /**
     * Each call returns a new formatter, so callers never share one SimpleDateFormat, which is not
     * thread-safe. Z reads offsets such as +0000, and Locale.US keeps parsing independent of the
     * device language.
     */
    public static SimpleDateFormat getServerFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static long getDateInMillis(String date, SimpleDateFormat format) {
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            Log.printStackTrace(e);
            // A parse failure is logged and returns 0, the epoch, instead of throwing.
            return 0;
        }
    }

    public static String getTimeAgo(long millis) {
        // Gives text such as "5 minutes ago" relative to now, with minutes as the smallest unit
        // shown.
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String parseAndFormat(SimpleDateFormat format, String date, String pattern) throws ParseException {
        // The output uses the device locale, unlike the US-locale server format. A date that does
        // not parse throws ParseException to the caller.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(format.parse(date));
    }
}
