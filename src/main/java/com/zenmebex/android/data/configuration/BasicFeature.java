/*
 * Feature with no fields of its own; getFeatureClass falls back to it for any type without a case.
 * CustomField holds one custom field's settings, with its options kept as raw JSON.
 */
package com.zenmebex.android.data.configuration;

import com.google.gson.JsonElement;

public class BasicFeature extends Feature {
    public static class CustomField {
        public int id;
        public int position;
        public boolean searchable;
        public String field_type;
        public String label;
        public JsonElement options;
    }
}
