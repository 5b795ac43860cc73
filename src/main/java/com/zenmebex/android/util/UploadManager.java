/*
 * Sends check-ins marked dirty to the server and marks them clean once the server accepts them.
 * scheduleUpload captures the application context and active gathering, then runs uploadCheckIns
 * on AsyncTask's default executor, off the calling thread. That method reads every row with a
 * non-null dirty_at in _id order and posts them as one JSON list. On a successful response it
 * clears dirty_at row by row.
 */
package com.zenmebex.android.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenmebex.android.Application;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.CheckInProvider;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class UploadManager {
    /**
     * Columns are read by name, so their order does not matter. _id and dirty_at are not sent and
     * only identify rows for the later clean-up.
     */
    static final String[] CHECK_IN_COLUMNS = {"_id", "attendee_id", "kind", "resource_id", "checked_in_at", "dirty_at"};

    public static void scheduleUpload(Context context) {
        // The application context is used so the background work holds no activity. The cast
        // requires it to be the app's Application class.
        Context appContext = context.getApplicationContext();
        Gathering gathering = ((Application) appContext).getActiveGathering();
        // The gathering is read now, so a gathering switch after scheduling does not change what
        // this run uploads.
        AsyncTask.execute(() -> uploadCheckIns(appContext, gathering));
    }

    static void uploadCheckIns(Context context, Gathering gathering) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = CheckInProvider.getContentUri(gathering.getId());
        List<Map<String, Object>> checkIns = new ArrayList<>();
        List<String[]> uploadedRows = new ArrayList<>();
        // try-with-resources closes the cursor before the network call, even if reading a column
        // throws.
        try (Cursor cursor = resolver.query(uri, CHECK_IN_COLUMNS, "dirty_at IS NOT NULL", null, "_id")) {
            while (cursor.moveToNext()) {
                CursorHelper helper = new CursorHelper(cursor);
                Map<String, Object> checkIn = new HashMap<>();
                checkIn.put("attendee_id", helper.getLong("attendee_id"));
                checkIn.put("kind", helper.getString("kind"));
                checkIn.put("resource_id", helper.getLong("resource_id"));
                checkIn.put("checked_in_at", helper.getString("checked_in_at"));
                checkIns.add(checkIn);
                // The id is stored with the dirty_at value seen now, so the clean-up can tell
                // whether the row changed while the request was in flight.
                uploadedRows.add(new String[]{ helper.getString("_id"), helper.getString("dirty_at") });
            }
        }
        // With no dirty rows no request is made.
        if (checkIns.isEmpty()) {
            return;
        }
        URI resource = URI.create("gatherings/" + gathering.getId() + "/check_ins");
        try (Response response = gathering.getEndpoint().post(resource, GsonRequestBody.createFromObject(checkIns))) {
            // If the status is not successful, or an IOException is logged, every row stays dirty
            // and is sent again by a later call.
            if (response.isSuccessful()) {
                ContentValues clean = new ContentValues(1);
                clean.putNull("dirty_at");
                for (String[] row : uploadedRows) {
                    // The update matches both _id and the old dirty_at. If row 12 was read with
                    // dirty_at T1 and marked T2 during the request, it is not cleared, so its
                    // newer change goes up next time.
                    resolver.update(uri, clean, "_id = ? AND dirty_at = ?", row);
                }
            }
        } catch (IOException e) {
            Log.printStackTrace(e);
        }
    }
}
