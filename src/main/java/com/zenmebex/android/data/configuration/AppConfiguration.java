/*
 * Application settings filled by Gson, with snake_case field names matching the JSON keys. The
 * getters return the stored values, except the two noted below.
 */
package com.zenmebex.android.data.configuration;

import java.net.URI;
import java.util.List;

public class AppConfiguration {
    String api_base_url;
    String app_lead_header;
    String app_lead_uri;
    MediaUpload media_upload;
    List<String> supported_languages;
    String pusher_key;
    String pusher_host;
    int pusher_port;
    Boolean pusher_encrypted;
    Gathering gathering;

    public Gathering getGathering() {
        return gathering;
    }

    public String getApiBaseUrl() {
        return api_base_url;
    }

    public String getAppLeadHeader() {
        return app_lead_header;
    }

    public URI getAppLeadUri() {
        // Parses the URI on each call. It is null when the key was absent, and URI.create throws
        // IllegalArgumentException for a malformed value.
        return app_lead_uri == null ? null : URI.create(app_lead_uri);
    }

    public MediaUpload getMediaUpload() {
        return media_upload;
    }

    public List<String> getSupportedLanguages() {
        return supported_languages;
    }

    public String getPusherKey() {
        return pusher_key;
    }

    public String getPusherHost() {
        return pusher_host;
    }

    public int getPusherPort() {
        return pusher_port;
    }

    public boolean isPusherEncrypted() {
        // A missing key leaves the Boolean null, which counts as encrypted. Only an explicit false
        // turns encryption off.
        return pusher_encrypted == null || pusher_encrypted;
    }
}
