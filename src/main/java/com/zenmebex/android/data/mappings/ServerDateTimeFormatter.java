/*
 * Renders server timestamps in a chosen time zone and pattern. String input is parsed with the
 * shared server format first. If parsing fails, the exception is logged and the raw timestamp is
 * returned unchanged.
 */
package com.zenmebex.android.data.mappings;

import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ServerDateTimeFormatter {
    private final TimeZone timeZone;

    /**
     * TimeZone.getTimeZone falls back to GMT for an unrecognised id.
     */
    public ServerDateTimeFormatter(String zone) {
        timeZone = TimeZone.getTimeZone(zone);
    }

    public ServerDateTimeFormatter(TimeZone zone) {
        timeZone = zone;
    }

    public String format(String timestamp, String format) {
        try {
            // Only the parse can fail; on failure the caller receives the input string as is.
            SimpleDateFormat serverFormat = DateFormats.getServerFormat();
            Date timestampDate = serverFormat.parse(timestamp);
            return format(timestampDate, format);
        } catch (ParseException e) {
            Log.printStackTrace(e);
            return timestamp;
        }
    }

    public String format(Date date, String format) {
        // A new SimpleDateFormat per call, with the default locale, and the stored zone decides
        // the rendered wall time.
        SimpleDateFormat localFormat = new SimpleDateFormat(format);
        localFormat.setTimeZone(timeZone);

        return localFormat.format(date);
    }
}
