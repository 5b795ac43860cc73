package com.zenmebex.android;

import com.zenmebex.android.util.PreferencesHelper;

public class Identification {
    final PreferencesHelper preferences;

    public Identification(PreferencesHelper preferences) {
        this.preferences = preferences;
    }

    public boolean isAuthenticated() {
        return getToken() != null;
    }

    public String getLogin() {
        return preferences.getString("identification_login", null);
    }

    public String getToken() {
        return preferences.getString("identification_token", null);
    }

    public long getAttendeeId() {
        return preferences.getLong("identification_attendee_id", 0);
    }

    public void authenticate(String login, String token, long attendeeId) {
        preferences.put("identification_login", login);
        preferences.put("identification_token", token);
        preferences.put("identification_attendee_id", attendeeId);
        preferences.commit();
    }

    public void resign() {
        preferences.remove("identification_login");
        preferences.remove("identification_token");
        preferences.remove("identification_attendee_id");
        preferences.commit();
    }
}
