/*
 * Checks ServerEventDateTimeFormatter with an America/New_York zone. A 14:00 +0000 start reads as
 * 9:00 AM in each format, and text that is not a timestamp passes through unchanged. The zone
 * abbreviation is added when the given zone differs from the formatter's and left off when it
 * matches.
 */
package com.zenmebex.android.data.mappings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.TimeZone;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ServerEventDateTimeFormatterTest {
  @Test public void formatsInTheGatheringZone() {
    String start = "2027-01-15T14:00:00+0000";
    ServerEventDateTimeFormatter formatter = new ServerEventDateTimeFormatter(RuntimeEnvironment.getApplication().getResources(), "America/New_York");
    assertEquals("9:00 AM - 10:30 AM", formatter.formatEventTime(start, "2027-01-15T15:30:00+0000"));
    assertEquals("Friday, January 15", formatter.formatEventDay(start));
    // The sort key is the local date with a 24-hour time, such as 09:00.
    assertEquals("2027-01-15-09:00", formatter.formatSortDate(start));
    assertEquals("Fri, Jan 15 9:00 AM", formatter.formatEventDayTime(start, null));
    assertEquals("soon", formatter.formatEventDay("soon"));
    formatter.includeZoneNotEqualToZone(TimeZone.getTimeZone("America/New_York"));
    assertEquals("9:00 AM", formatter.formatEventTime(start, null));
    formatter.includeZoneNotEqualToZone(TimeZone.getTimeZone("UTC"));
    assertEquals("9:00 AM EST", formatter.formatEventTime(start, null));
  }
}
