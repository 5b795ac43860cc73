/*
 * String map from colour names to colour strings, with lookups that parse the values into Android
 * colour ints. TextColor names each text role and the map key that role uses.
 */
package com.zenmebex.android.data.configuration;

import android.graphics.Color;

import java.util.HashMap;

public class ColorMap extends HashMap<String, String> {
    public enum TextColor {
        BODY("body_text"),
        PRIMARY("primary_text"),
        SECONDARY("secondary_text"),
        TERTIARY("tertiary_text"),
        ACTION("action_text"),
        BUTTON("button_text");

        public final String colorName;

        TextColor(String colorName) {
            this.colorName = colorName;
        }
    }

    public int getColor(String name) {
        // "#FF0000" gives 0xFFFF0000. A missing name passes null, which parseColor cannot parse,
        // and a malformed value throws IllegalArgumentException.
        return Color.parseColor(get(name));
    }

    public int getColor(TextColor textColor) {
        return getColor(textColor.colorName);
    }
}
