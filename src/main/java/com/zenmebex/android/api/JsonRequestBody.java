package com.zenmebex.android.api;

import android.content.ContentValues;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonRequestBody {
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody create(ContentValues values) {
        Map<String, Object> object = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            object.put(entry.getKey(), entry.getValue());
        }
        return RequestBody.create(JSON, new Gson().toJson(object));
    }
}
