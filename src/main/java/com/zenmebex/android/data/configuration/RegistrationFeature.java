/*
 * Feature type that adds a link string to the inherited Feature fields.
 */
package com.zenmebex.android.data.configuration;

public class RegistrationFeature extends Feature {
    String link;

    public String getLink() {
        return link;
    }
}
