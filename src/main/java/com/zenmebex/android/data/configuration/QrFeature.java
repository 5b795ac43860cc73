/*
 * Feature type that adds a help text string to the inherited Feature fields.
 */
package com.zenmebex.android.data.configuration;

public class QrFeature extends Feature {
    String help_text;

    public String getHelpText() {
        return help_text;
    }
}
