/*
 * Tests the screen that shows the signed-in attendee's lead code as a QR image. open builds the
 * screen from the gathering's configured qr feature, and attendee rows are inserted or deleted
 * through the provider. qrText reads the shown bitmap back with ZXing's QR reader to check the
 * encoded text. The last test drives the retry loop by running its runnable by hand and advancing
 * the main looper's clock.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.QrFeature;
import com.zenmebex.android.data.providers.AttendeeProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.zenmebex.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrActivityTest {
    @Before public void setUp() {
        bindSyncService();
    }

    static ActivityController<QrActivity> open() {
        // Uses the feature as configured, so the type and id extras are the ones the screen looks
        // up.
        Feature feature = application().getActiveGathering().getConfiguration().getFeatures().get("qr");
        Intent intent = new Intent(application(), feature.getActivityClass());
        intent.putExtra("feature_type", feature.getType());
        intent.putExtra("feature_id", feature.getId());
        return Robolectric.buildActivity(QrActivity.class, intent).setup();
    }

    static void attendeeRow(String leadCode) {
        ContentValues values = new ContentValues();
        // Id 5 matches the attendee id passed to authenticate, which links the session to this
        // row.
        values.put("_id", 5);
        values.put("full_name", "Ann Lee");
        values.put("lead_code", leadCode);
        application().getContentResolver().insert(AttendeeProvider.getContentUri(application().getActiveGathering().getId()), values);
    }

    static void deleteAttendeeRow() {
        // A null selection deletes every attendee row of the gathering.
        application().getContentResolver().delete(AttendeeProvider.getContentUri(application().getActiveGathering().getId()), null, null);
    }

    static String qrText(QrActivity activity) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) activity.qrImageView.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the pixels row by row with a stride equal to the width, the layout
        // RGBLuminanceSource takes. decode throws if it finds no QR code, which fails the test.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test public void signedInAttendeeSeesTheirLeadCodeAsQrWithTheHelpText() throws Exception {
        application().getIdentification().authenticate("ann", "token", 5);
        attendeeRow("LEAD-0005");
        QrActivity activity = open().get();
        assertEquals("LEAD-0005", qrText(activity));
        // Once the code is drawn, the progress bar is gone and the help text from the feature is
        // visible.
        assertEquals(View.GONE, activity.qrProgressBar.getVisibility());
        assertEquals(((QrFeature) activity.getFeature()).getHelpText(), activity.qrHelpTextView.getText().toString());
        assertEquals(View.VISIBLE, activity.qrHelpTextView.getVisibility());
        assertEquals(View.GONE, activity.failureTextView.getVisibility());
    }

    /**
     * Without authentication the screen shows the failure text and sets no image, even though the
     * row exists.
     */
    @Test public void signedOutSeesQrCodeFailed() {
        attendeeRow("LEAD-0005");
        QrActivity activity = open().get();
        assertEquals(activity.getString(R.string.qr_code_failed), activity.failureTextView.getText().toString());
        assertEquals(View.VISIBLE, activity.failureTextView.getVisibility());
        assertNull(activity.qrImageView.getDrawable());
    }

    // the row goes away (a sync replacing attendees) before the code is read: tried again every second
    @Test public void missingRowIsTriedEverySecondUntilItComesAndNotAfterClosing() throws Exception {
        application().getIdentification().authenticate("ann", "token", 5);
        attendeeRow("LEAD-0005");
        ActivityController<QrActivity> controller = open();
        QrActivity activity = controller.get();
        // Clearing the image shows whether a later attempt draws it again.
        activity.qrImageView.setImageDrawable(null);
        deleteAttendeeRow();
        // Runs one load attempt by hand. With no row, the image stays empty through three
        // simulated seconds and the progress bar stays up.
        activity.loadLoopRunnable.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(activity.qrImageView.getDrawable());
        assertEquals(View.VISIBLE, activity.qrProgressBar.getVisibility());
        // A new code proves the image is redrawn from the current row. One more second is enough
        // for the next attempt.
        attendeeRow("LEAD-0006");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("LEAD-0006", qrText(activity));

        activity.qrImageView.setImageDrawable(null);
        deleteAttendeeRow();
        activity.loadLoopRunnable.run();
        // Destroying the screen mid-loop must stop further attempts: two seconds after the row
        // returns, no image has been drawn.
        controller.pause().stop().destroy();
        attendeeRow("LEAD-0007");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.qrImageView.getDrawable());
    }
}
