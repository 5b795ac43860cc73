/*
 * Scans badge barcodes continuously with the camera and records each scanned attendee as checked
 * in to one event. When the intent carries an event id, a loader queries that event and feeds its
 * cursor to an adapter that fills the event layout. Each decoded barcode vibrates the device and
 * starts a background task. The task pauses the scanner, looks the attendee up by lead code,
 * inserts a check-in row, schedules an upload and shows a snackbar. Afterwards it resumes the
 * scanner only if the lifecycle flag says the activity is still resumed.
 */
package com.zenmebex.android.activities;

import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.loaders.EventListLoader;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.CheckInProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.ArrayUtils;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.PermissionManager;
import com.zenmebex.android.util.SimpleViewAdapter;
import com.zenmebex.android.util.UploadManager;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.Date;
import java.util.List;

public class PersonCheckInActivity extends FeatureActivity {

    @BindView(R.id.scanner) BarcodeView scanner;
    @BindView(R.id.event_view) LinearLayout eventView;

    SimpleViewAdapter eventViewAdapter;

    private long eventId;
    private boolean resumed;

    public PersonCheckInActivity() {
        super("attendees", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Run-time permission management for Android 6.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the request is made here; the scanner setup below runs whatever the user
            // answers.
            PermissionManager.requestCameraPermission(this, 103);
        }
        setContentView(R.layout.activity_person_check_in);
        setTitle("Check In");

        // Without this extra, eventId stays 0 and no adapter or loader is created, so scans still
        // look up badges but never insert check-ins.
        if(getIntent().hasExtra("event_id")) {
            eventId = getIntent().getLongExtra("event_id", 0);
            eventViewAdapter = new SimpleViewAdapter(this, eventView, getGatheringDesign().getColors(),
                    EventListLoader.EVENT_LIST_TEXT_COLORS,
                    EventListLoader.SPEAKER_EVENT_DISPLAY_COLUMNS,
                    EventListLoader.EVENT_VIEW_IDS);
            // The intent extras become the loader args, which is where onCreateLoader reads
            // event_id back from.
            getLoaderManager().initLoader(1, getIntent().getExtras(), new EventLoader());
        }

        // The callback fires for every decoded barcode, so each task pauses the scanner first to
        // keep one badge from starting a stream of duplicate check-ins.
        scanner.decodeContinuous(new BarcodeCallback() {

            @Override
            public void barcodeResult(BarcodeResult barcodeResult) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.vibrate(200);

                CheckInPersonTask scanTask = new CheckInPersonTask(barcodeResult.getText());
                scanTask.execute();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> list) {
                // don't need to worry about this
            }


        });
    }

    @Override
    protected void applyDesignCustomizations() {
        super.applyDesignCustomizations();

    }

    @Override
    protected void onPause() {
        // Cleared before pausing, so a task finishing after this point leaves the scanner paused.
        resumed = false;
        scanner.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        scanner.resume();
    }

    class EventLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Uri uri  = EventProvider.getContentUri(getActiveGathering().getId(), args.getLong("event_id", 0));
            // The standard event projection is extended with the "day_time" column.
            return new CursorLoader(PersonCheckInActivity.this, uri, ArrayUtils.append(EventListLoader.EVENTS_PROJECTION, "day_time"), null, null, null);
        }
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            eventViewAdapter.swapCursor(data);
        }
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            eventViewAdapter.swapCursor(null);
        }
    }

    private class CheckInPersonTask extends AsyncTask<Void, Void, Void> {

        /**
         * Raw barcode text, used only as a bound query argument.
         */
        private String leadCode;

        public CheckInPersonTask(String leadCode) {
            this.leadCode = leadCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scanner.pause();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String[] projection = new String[] { "attendees._id", "full_name" };
            long gatheringId = getActiveGathering().getId();
            Cursor cursor = getContentResolver().query(AttendeeProvider.getContentUri(gatheringId), projection, "lead_code = ?", new String[]{leadCode}, null);

            // A null cursor ends the task silently; onPostExecute still resumes the scanner.
            if(cursor == null) {
                return null;
            }

            if(eventId > 0) {
                // If several attendees share a lead code, only the first row is used.
                if (cursor.moveToFirst()) {
                    CursorHelper cursorHelper = new CursorHelper(cursor);
                    String fullName = cursorHelper.getString("full_name");
                    // doInBackground runs off the main thread, so the snackbar is posted to the UI
                    // thread; indefinite length keeps it shown until replaced.
                    runOnUiThread(() -> Snackbar.make(getAboveContentView(), String.format("Scanned: %s", fullName), Snackbar.LENGTH_INDEFINITE).show());

                    // One timestamp serves as both the check-in time and the dirty marker, so the
                    // row is seen as changed at the moment it was created.
                    String dateTime = DateFormats.getServerFormat().format(new Date());
                    // Capacity 5 matches the five values put below.
                    ContentValues cv = new ContentValues(5);
                    cv.put("attendee_id", cursorHelper.getLong("_id"));
                    cv.put("kind", "event");
                    cv.put("resource_id", eventId);
                    cv.put("checked_in_at", dateTime);
                    cv.put("dirty_at", dateTime);
                    getContentResolver().insert(CheckInProvider.getContentUri(gatheringId), cv);
                    // Scheduled after the insert so the pending upload includes the new check-in
                    // row.
                    UploadManager.scheduleUpload(PersonCheckInActivity.this);
                }
                else {
                    runOnUiThread(() -> Snackbar.make(getAboveContentView(), "Error: Unknown badge id.", Snackbar.LENGTH_INDEFINITE).show());
                }
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Without this check, a scan finishing while the activity is paused would restart the
            // camera in the background.
            if (resumed) {
                scanner.resume();
            }
        }
    }

}
