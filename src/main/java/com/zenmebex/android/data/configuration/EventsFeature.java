/*
 * Events feature settings, adding the check-in honesty pledge message read from JSON.
 */
package com.zenmebex.android.data.configuration;

public class EventsFeature extends Feature {
    String checkin_honesty_pledge_message;

    public String getCheckinHonestyPledgeMessage() {
        return checkin_honesty_pledge_message;
    }
}
