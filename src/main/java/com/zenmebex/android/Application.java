package com.zenmebex.android;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zenmebex.android.api.APIEndpoint;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.websockets.PusherClient;
import com.zenmebex.android.util.PreferencesHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class Application extends android.app.Application {
    AppConfiguration appConfiguration;
    PreferencesHelper preferences;
    Identification identification;
    APIEndpoint endpoint;
    PusherClient pusherClient;

    @Override
    public void onCreate() {
        super.onCreate();
        try (Reader reader = new InputStreamReader(getAssets().open("configuration.json"), "UTF-8")) {
            appConfiguration = new Gson().fromJson(reader, AppConfiguration.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        preferences = new PreferencesHelper(this, getSharedPreferences("application", MODE_PRIVATE));
        identification = new Identification(preferences);
        endpoint = new APIEndpoint(appConfiguration.getApiBaseUrl(), identification);
        appConfiguration.getGathering().setEndpoint(endpoint);
    }

    public AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    public Gathering getActiveGathering() {
        return appConfiguration.getGathering();
    }

    public APIEndpoint getAPIEndpoint() {
        return endpoint;
    }

    public PreferencesHelper getPreferences() {
        return preferences;
    }

    public Identification getIdentification() {
        return identification;
    }

    public void resignIdentification() {
        identification.resign();
    }

    public ContentValues userProfile() {
        ContentValues values = new ContentValues();
        Cursor cursor = getContentResolver().query(
            AttendeeProvider.getContentUri(getActiveGathering().getId(), identification.getAttendeeId()),
            null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                DatabaseUtils.cursorRowToContentValues(cursor, values);
            }
            cursor.close();
        }
        return values;
    }

    public void openParticipateDialog(Context context) {
        new AlertDialog.Builder(context)
            .setMessage(R.string.participate_message)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    public PusherClient getPusherClient() {
        if (pusherClient == null) {
            pusherClient = new PusherClient(appConfiguration, getActiveGathering());
        }
        return pusherClient;
    }
}
