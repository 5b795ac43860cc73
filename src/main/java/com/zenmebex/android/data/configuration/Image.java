/*
 * Holds the URL string of an image referenced by the configuration.
 */
package com.zenmebex.android.data.configuration;

public class Image {
    String url;

    public String getUrl() {
        return url;
    }
}
