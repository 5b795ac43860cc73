/*
 * Holds one gathering's id, time zone name, configuration and design as parsed fields, plus an API
 * endpoint that callers attach after parsing with setEndpoint.
 */
package com.zenmebex.android.data.configuration;

import com.zenmebex.android.api.APIEndpoint;

import java.util.TimeZone;

public class Gathering {
    long id;
    String time_zone;
    GatheringConfiguration configuration;
    GatheringDesign design;
    /**
     * Marked transient, so JSON serialization skips it and it stays null until setEndpoint is
     * called.
     */
    transient APIEndpoint endpoint;

    public long getId() {
        return id;
    }

    /**
     * An unrecognized zone ID yields GMT rather than an error.
     */
    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(time_zone);
    }

    public GatheringConfiguration getConfiguration() {
        return configuration;
    }

    public GatheringDesign getDesign() {
        return design;
    }

    public APIEndpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(APIEndpoint endpoint) {
        this.endpoint = endpoint;
    }
}
