/*
 * Shows the signed-in attendee's QR code for the active gathering. onCreate shows the feature's
 * help text and starts loading when the visitor is authenticated and the profile has an "_id", and
 * shows the failure text otherwise. loadQrCode reads the attendee's lead_code from the attendee
 * provider; while no row is found it reposts itself on loadLoopHandler every second, and onDestroy
 * removes any pending retry. The code string is drawn as a 600 by 600 QR bitmap.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.QrFeature;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public final class QrActivity extends FeatureActivity {
    @BindView(R.id.qr_image_view)
    ImageView qrImageView;

    @BindView(R.id.failure_text_view)
    TextView failureTextView;

    @BindView(R.id.qr_help_text_view)
    TextView qrHelpTextView;

    @BindView(R.id.qr_progress_bar)
    ProgressBar qrProgressBar;

    /**
     * Created with the activity on the main thread, so retries run there and may touch views.
     */
    final Handler loadLoopHandler = new Handler();

    // Same instance for posting and removing, so the retry loop can be cancelled
    final Runnable loadLoopRunnable = this::loadQrCode;

    public QrActivity() {
        super("qr", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_view);

        if(canLoadQrCode()) {
            showHelpText();

            loadQrCode();
        } else {
            showFailure();
        }
    }

    private boolean canLoadQrCode() {
        return getGDApplication().getIdentification().isAuthenticated() &&
                getGDApplication().userProfile().get("_id") != null;
    }

    private void loadQrCode() {
        qrProgressBar.setVisibility(View.VISIBLE);
        // Projection order puts lead_code at index 1; full_name is selected but not read.
        Cursor cursor = getContentResolver().query(AttendeeProvider.getContentUri(getActiveGathering().getId()),
                new String[]{"full_name", "lead_code"}, "_id = ?",
                new String[]{ String.valueOf(getGDApplication().getIdentification().getAttendeeId()) } , "");
        // With no cursor or no matching row yet, the progress bar stays visible and the same
        // runnable is posted again in 1000 ms.
        if (cursor != null && cursor.moveToFirst()) {
            String qrString = cursor.getString(1);

            qrImageView.setImageBitmap(qrCodeBitmapFromString(qrString));
            qrProgressBar.setVisibility(View.GONE);
        } else {
            loadLoopHandler.postDelayed(loadLoopRunnable, 1000);
        }
        // Closed on both the found and the retry path.
        if(cursor != null) cursor.close();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending retry so loadQrCode does not run after the activity is destroyed.
        loadLoopHandler.removeCallbacks(loadLoopRunnable);
        super.onDestroy();
    }

    private void showHelpText() {
        qrHelpTextView.setText(((QrFeature) getFeature()).getHelpText());
        qrHelpTextView.setVisibility(View.VISIBLE);
    }

    private void showFailure() {
        failureTextView.setText(R.string.qr_code_failed);
        failureTextView.setVisibility(View.VISIBLE);
    }

    private Bitmap qrCodeBitmapFromString(String string) {
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            // Encodes as a 600 by 600 matrix; on WriterException the failure text is shown and
            // null is returned for the image.
            BitMatrix bitMatrix = writer.encode(string, BarcodeFormat.QR_CODE, 600, 600);
            BarcodeEncoder encoder = new BarcodeEncoder();
            return encoder.createBitmap(bitMatrix);
        } catch (WriterException e) {
            showFailure();
            return null;
        }
    }
}
