/*
 * Turns ContentValues into a JSON object request body by copying each key and value into a map.
 * For example, login and password values give a two-field object.
 */
package com.zenmebex.android.api;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class JsonRequestBody {
    public static RequestBody create(ContentValues values) {
        Map<String, Object> object = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            object.put(entry.getKey(), entry.getValue());
        }
        return GsonRequestBody.createFromObject(object);
    }
}
