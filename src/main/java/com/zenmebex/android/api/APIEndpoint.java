/*
 * Sends HTTP requests to paths resolved against one base URL through a single shared OkHttp
 * client. A token Authorization header is added whenever the identification is authenticated at
 * the moment the request is built. Each call runs synchronously on the calling thread and returns
 * the open Response, which the caller must close. Network failures throw IOException, but error
 * status codes are returned as normal responses.
 */
package com.zenmebex.android.api;

import com.zenmebex.android.Identification;

import java.io.IOException;
import java.net.URI;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class APIEndpoint {
    private final OkHttpClient client = new OkHttpClient();
    private final URI baseUri;
    private final Identification identification;

    public APIEndpoint(String baseUrl, Identification identification) {
        this.baseUri = URI.create(baseUrl);
        this.identification = identification;
    }

    public Response get(URI uri) throws IOException {
        return execute(newRequest(uri).get());
    }

    public Response post(URI uri, RequestBody body) throws IOException {
        return execute(newRequest(uri).post(body));
    }

    public Response multipartPost(URI uri, MultipartBody body) throws IOException {
        // A multipart body is a RequestBody, so this is a plain POST.
        return post(uri, body);
    }

    private Request.Builder newRequest(URI uri) {
        // URI resolution depends on the base's trailing slash. A base path ending in "/api/" plus
        // "sessions" gives ".../api/sessions", but a base ending in "/api" gives ".../sessions".
        Request.Builder builder = new Request.Builder().url(baseUri.resolve(uri).toString());
        if (identification.isAuthenticated()) {
            // The header value has the form Token token="<token>".
            builder.header("Authorization", "Token token=\"" + identification.getToken() + "\"");
        }
        return builder;
    }

    private Response execute(Request.Builder builder) throws IOException {
        return client.newCall(builder.build()).execute();
    }
}
