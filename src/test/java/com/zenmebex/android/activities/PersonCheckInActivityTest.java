/*
 * Tests the check-in screen. setUp seeds one event and one attendee into the active gathering's
 * providers, starts the screen for that event, and makes AsyncTasks run inline. A scan is
 * simulated by taking the BarcodeView's private callback and feeding it a QR result; the main
 * looper is then drained so the resulting snackbar appears. A local MockWebServer on a fixed port
 * receives the check-in upload, and the tests read the check-ins table directly to see what was
 * stored.
 */
package com.zenmebex.android.activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.CheckInProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.DateFormats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.zenmebex.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class PersonCheckInActivityTest {
    final MockWebServer server = new MockWebServer();
    /**
     * Read once per test instance. Every provider URI in these tests is scoped to this gathering
     * id.
     */
    final long gatheringId = application().getActiveGathering().getId();
    ActivityController<PersonCheckInActivity> controller;
    PersonCheckInActivity activity;

    @Before public void setUp() throws Exception {
        bindSyncService();
        // Fixed local address and port. The upload path assertion below shows the app sends its
        // requests here.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        // Runs each AsyncTask at once on the calling thread, so a lookup finishes before scan
        // returns. One test swaps this for a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Event 12 matches the event_id extra below, so the screen's header shows these three
        // values.
        insert(EventProvider.getContentUri(gatheringId), "_id", 12, "name", "Keynote", "day_time", "Thu 9:00 AM",
                "location_name", "Hall A");
        // LEAD-0005 is the code the scans send, and it maps to attendee 5.
        insert(AttendeeProvider.getContentUri(gatheringId), "_id", 5, "full_name", "Ann Lee", "lead_code", "LEAD-0005");
        Intent intent = new Intent(application(), PersonCheckInActivity.class).putExtra("event_id", 12L);
        controller = Robolectric.buildActivity(PersonCheckInActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After public void tearDown() throws Exception {
        server.shutdown();
    }

    static void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        // Arguments alternate column name and value, and every value is stored as its string form.
        // An odd count throws when pairs[i + 1] runs past the end: with 3 arguments, i = 2 reads
        // index 3.
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        application().getContentResolver().insert(uri, values);
    }

    void scan(String code) throws Exception {
        // The callback field is private in BarcodeView, so reflection delivers a result without a
        // camera decode.
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        ((BarcodeCallback) field.get(activity.scanner))
                .barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        // Drains the looper so the snackbar posted after the lookup is shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Cursor checkIns() {
        // The projection order fixes the indexes used in the assertions: 0 attendee, 1 kind, 2
        // resource, 3 checked-in time, 4 dirty time.
        return application().getContentResolver().query(CheckInProvider.getContentUri(gatheringId),
                new String[]{"attendee_id", "kind", "resource_id", "checked_in_at", "dirty_at"}, null, null, null);
    }

    @Test public void showsTheEventAsksForTheCameraAndChecksInAScannedAttendee() throws Exception {
        assertEquals("Keynote", text(R.id.event_name));
        assertEquals("Thu 9:00 AM", text(R.id.event_day_time));
        assertEquals("Hall A", text(R.id.event_location));
        // Setup alone has already requested the camera permission.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        scan("LEAD-0005");
        assertEquals("Scanned: Ann Lee", text(android.support.design.R.id.snackbar_text));
        try (Cursor cursor = checkIns()) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // The row links attendee 5 to event 12 with kind "event". The check-in time must parse
            // in the server format, and dirty_at must hold the same string.
            assertEquals(5, cursor.getLong(0));
            assertEquals("event", cursor.getString(1));
            assertEquals(12, cursor.getLong(2));
            assertNotNull(DateFormats.getServerFormat().parse(cursor.getString(3)));
            assertEquals(cursor.getString(3), cursor.getString(4));
        }
        // Waits up to five seconds for the upload. takeRequest returns null on timeout, so a
        // missing upload fails on the next line.
        RecordedRequest upload = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/gatherings/1/check_ins", upload.getPath());
        assertTrue(upload.getBody().readUtf8().contains("\"resource_id\":12"));
        server.enqueue(new MockResponse().setResponseCode(500));
    }

    @Test public void aScanLookedUpOffTheMainThreadAfterThePauseShowsItsNameAndLeavesTheCameraOff() throws Exception {
        // Registers a camera so the scanner has one it could open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        List<Runnable> tasks = new ArrayList<>();
        // Queues the lookup task instead of running it, so it can finish after the pause.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        scan("LEAD-0005");
        controller.pause();
        // Running the queued task on its own thread and joining it mimics a lookup that completes
        // off the main thread after onPause.
        Thread worker = new Thread(tasks.get(0));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scanned: Ann Lee", text(android.support.design.R.id.snackbar_text));
        // After the pause, the scanner must not have opened the camera again.
        assertNull(getField(activity.scanner, "cameraInstance"));
    }

    @Test public void unknownBadgeShowsAnErrorAndStoresNothing() throws Exception {
        // No attendee has this code, so the lookup fails.
        scan("NOT-A-BADGE");
        assertEquals("Error: Unknown badge id.", text(android.support.design.R.id.snackbar_text));
        try (Cursor cursor = checkIns()) {
            assertEquals(0, cursor.getCount());
        }
    }
}
