package com.zenmebex.android.api;

import com.google.gson.Gson;

import okhttp3.RequestBody;

public class GsonRequestBody {
    public static RequestBody createFromObject(Object object) {
        return RequestBody.create(JsonRequestBody.JSON, new Gson().toJson(object));
    }
}
