/*
 * Serialises any object to JSON with a new Gson and wraps the result as an OkHttp request body
 * typed application/json in UTF-8.
 */
package com.zenmebex.android.api;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class GsonRequestBody {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody createFromObject(Object object) {
        return RequestBody.create(JSON, new Gson().toJson(object));
    }
}
