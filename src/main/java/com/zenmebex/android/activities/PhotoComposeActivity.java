/*
 * Lets a signed-in user attach a text message to one picked image or video and post it to the
 * active gathering's "photos" resource. onCreate builds a Composition from whichever intent extra
 * is present and shows its thumbnail. onSubmitPhoto then copies the typed text into the
 * composition and runs the upload task it creates behind a modal progress dialog. Image uploads
 * post a multipart form with a JPEG and the text. Video uploads first put the file into an S3
 * bucket, then post the same form plus the object's URL. The task reports back through
 * uploadCompleted, which clears uploadTask so a new submit can start, and onStop cancels a task
 * still running.
 */
package com.zenmebex.android.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.MediaUpload;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UserTracker;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PhotoComposeActivity extends FeatureActivity {
    public static final String EXTRA_IMAGE_URI = PhotoComposeActivity.class.getCanonicalName() + ".EXTRA_IMAGE_URI";
    public static final String EXTRA_VIDEO_URI = PhotoComposeActivity.class.getCanonicalName() + ".EXTRA_VIDEO_URI";

    /**
     * Stays null when neither extra was given or the video's MediaStore row could not be read; a
     * submit then reports failure at once.
     */
    Composition composition;
    EditText bodyEditText;
    TextView newPhotoLabel;
    ProgressDialog progressDialog;
    /**
     * Non-null while an upload is in flight, so repeated taps on submit are ignored;
     * uploadCompleted and the task's onCancelled set it back to null.
     */
    AsyncTask<Void, Void, Integer> uploadTask;
    ImageView previewImage;

    public PhotoComposeActivity() {
        super("photos", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_compose_view);

        bodyEditText = (EditText) findViewById(R.id.body_edit_text);
        newPhotoLabel = (TextView) findViewById(R.id.new_photo_label);
        previewImage = (ImageView) findViewById(R.id.preview_image);

        ColorMap colors = getGatheringDesign().getColors();
        applyTheme(colors);

        Uri imageUri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        Uri videoUri = getIntent().getParcelableExtra(EXTRA_VIDEO_URI);

        // When both extras are present the image wins.
        if (imageUri != null) {
            composition = new ImageComposition(imageUri);
        } else if (videoUri != null) {
            // create returns null if the MediaStore query finds no row for the URI, leaving
            // composition null.
            composition = VideoComposition.create(this, videoUri);
        }

        if (composition != null) {
            setPreviewImage(composition);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The sign-in screen is started on top without finishing this one, so the page view below
        // is still recorded.
        boolean isLoggedIn = getGDApplication().getIdentification().isAuthenticated();
        if (!isLoggedIn) {
            startActivity(new Intent(this, VisitorIdentificationActivity.class));
        }

        String pagePath = "photos/new";
        String title = "New Photo";
        // The active gathering's id fills the path, so gathering 17 gives
        // "/apps/2545/gatherings/17/photos/new".
        String pageUrl = String.format(Locale.US, "/apps/%d/gatherings/%d/photos/new", 2545, getActiveGathering().getId());
        UserTracker.pageView(pagePath, title, pageUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissKeyboard();
        // Only the dialog goes away here; the task keeps running until onStop, and when it ends
        // uploadCompleted calls dismiss again, which the isShowing check turns into a no-op.
        dismissProgressDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling leads AsyncTask to call onCancelled instead of onPostExecute, which either
        // clears uploadTask or still delivers a real server status.
        terminateUploadTask();
    }

    public void onSubmitPhoto(View view) {
        if (uploadTask != null) return;
        if (composition == null) {
            // Goes through the normal completion path so the user gets the error toast.
            uploadCompleted(CompositionUploadTask.UPLOAD_FAILED);
            return;
        }

        // The text is read at submit time, so edits made during an upload are not sent.
        composition.setMessage(bodyEditText.getText().toString());

        URI uri = getGatheringConfiguration().getResourceUri("photos");
        uploadTask = composition.createUploadTask(this, uri);

        showProgressDialog();
        uploadTask.execute();
    }

    void applyTheme(ColorMap colors) {
        int bg = colors.getColor("bg");

        // All three colours are derived from the background with UI.offsetColor and its lightness
        // flag; only the amount differs: 0.4 for the hint, 0.7 for the label, 0.9 for the typed
        // text.
        int hint = UI.offsetColor(bg, 0.4f, UI.isLightColor(bg));
        bodyEditText.setHintTextColor(hint);

        int text = UI.offsetColor(bg, 0.9f, UI.isLightColor(bg));
        bodyEditText.setTextColor(text);

        int label = UI.offsetColor(bg, 0.7f, UI.isLightColor(bg));
        newPhotoLabel.setTextColor(label);
    }

    void terminateUploadTask() {
        // Only a task still running and not already cancelled is cancelled, so repeated onStop
        // calls do nothing extra.
        if (uploadTask != null && uploadTask.getStatus() != AsyncTask.Status.FINISHED && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }
    }

    void uploadCompleted(Integer status) {
        uploadTask = null;
        dismissProgressDialog();

        // 200 and 201 are the HTTP codes the endpoint returned; both close the screen. Any other
        // value, including the negative local codes, shows the error toast and keeps the screen
        // open so the user can retry.
        switch (status) {
            case CompositionUploadTask.UPLOAD_MODERATED:
                Toast.makeText(this, getString(R.string.moderated_photos_message), Toast.LENGTH_LONG).show();
                finish();
                break;
            case CompositionUploadTask.UPLOAD_SUCCEEDED:
                Toast.makeText(this, getString(R.string.photo_saved), Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                Toast.makeText(this, getString(R.string.photo_submission_error), Toast.LENGTH_LONG).show();
        }
    }

    void dismissKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(bodyEditText.getWindowToken(), 0);
        }
    }

    void showProgressDialog() {
        //TODO: localize
        progressDialog = ProgressDialog.show(this, null, getString(R.string.saving) + "...", true, false);
    }

    void dismissProgressDialog() {
        // The isShowing check lets both onPause and uploadCompleted call this without tracking who
        // dismissed first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    void setPreviewImage(Composition composition) {
        Bitmap thumbnail = composition.getThumbnail(this);
        // A null thumbnail leaves the preview as the layout defines it.
        if (thumbnail != null) {
            previewImage.setImageBitmap(thumbnail);
        }
    }

    /**
     * Holds the picked media's URI and the message; subclasses supply the preview and upload
     * bitmaps and the matching upload task.
     */
    abstract static class Composition {
        Uri uri;
        String message;

        Composition(Uri uri) {
            this.uri = uri;
        }

        String getUploadImageMimeType() {
            return "image/jpeg";
        }

        String getUploadImageFilename() {
            return "upload_image.jpg";
        }

        /**
         * The upload image is JPEG-encoded at quality 85 in memory. A null image becomes an
         * IOException, which doInBackground maps to UPLOAD_FAILED.
         */
        byte[] getUploadImageCompressedBytes(Context context) throws IOException {
            Bitmap photo = getUploadImage(context);
            if (photo == null) throw new IOException("No image to upload from " + uri);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            return baos.toByteArray();
        }

        void setMessage(String message) {
            this.message = message;
        }

        String getMessage() {
            // Never returns null, so the multipart "text" field always gets a value.
            return (message == null) ? "" : message;
        }

        abstract Bitmap getThumbnail(Context context);

        abstract Bitmap getUploadImage(Context context);

        abstract CompositionUploadTask createUploadTask(PhotoComposeActivity compose, URI resourceURI);
    }

    static class ImageComposition extends Composition {
        public ImageComposition(Uri uri) {
            super(uri);
        }

        Bitmap getThumbnail(Context context) {
            Bitmap thumbnail = null;
            try {
                InputStream iStream = context.getContentResolver().openInputStream(uri);
                if (iStream != null) {
                    try {
                        ExifInterface exif = new ExifInterface(iStream);
                        // The EXIF embedded thumbnail is used when present; otherwise a small copy
                        // is decoded from the URI and rotated by the EXIF orientation.
                        thumbnail = (exif.hasThumbnail()) ? exif.getThumbnailBitmap() : generateThumbnail(context, exif);
                    } finally {
                        iStream.close();
                    }
                }
            } catch (FileNotFoundException e) {
                // Open or read failures are only logged, and the method returns null.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return thumbnail;
        }

        @Override
        CompositionUploadTask createUploadTask(PhotoComposeActivity compose, URI resourceURI) {
            return new ImageUploadTask(compose, resourceURI, this);
        }

        Bitmap getUploadImage(Context context) {
            Bitmap image = null;
            try {
                InputStream iStream = context.getContentResolver().openInputStream(uri);
                if (iStream != null) {
                    try {
                        ExifInterface exif = new ExifInterface(iStream);
                        // The orientation defaults to 0 when the tag is missing. The image is
                        // decoded with 1280 as the scale argument and then rotated, unlike the 150
                        // used for the thumbnail.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                        Bitmap scaledImage = UI.scaleBitmap(context, uri, 1280);
                        image = UI.rotateBitmap(scaledImage, orientation);
                    } finally {
                        iStream.close();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return image;
        }

        private Bitmap generateThumbnail(Context context, ExifInterface exif) {
            Bitmap thumbnail = null;
            try {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Bitmap scaledThumbnail = UI.scaleBitmap(context, uri, 150);
                thumbnail = UI.rotateBitmap(scaledThumbnail, orientation);
            } catch (FileNotFoundException e) {
                Log.printStackTrace(e);
            }
            return thumbnail;
        }
    }

    static class VideoComposition extends Composition {
        /**
         * Both are set once by loadVideoProperties; the getters throw IllegalStateException if
         * read before that.
         */
        Long uploadVideoContentLength;
        String uploadVideoMimeType;

        static VideoComposition create(Context context, Uri uri) {
            VideoComposition videoComposition = null;
            try {
                videoComposition = new VideoComposition(uri);
                videoComposition.loadVideoProperties(context);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A missing MediaStore row makes the factory return null rather than a
                // half-initialised composition.
                videoComposition = null;
            }
            return videoComposition;
        }

        public VideoComposition(Uri uri) {
            super(uri);
        }

        Bitmap getThumbnail(Context context) {
            // Preview and upload image are the same frame, taken by getFrameAtTime() with no time
            // argument.
            return getUploadVideoKeyframe(context);
        }

        @Override
        CompositionUploadTask createUploadTask(PhotoComposeActivity compose, URI resourceURI) {
            return new VideoUploadTask(compose, resourceURI, this);
        }

        Bitmap getUploadImage(Context context) {
            return getUploadVideoKeyframe(context);
        }

        public InputStream openVideoInputStream(Context context) throws FileNotFoundException {
            return context.getContentResolver().openInputStream(uri);
        }

        public String getUploadVideoMimeType() {
            if (uploadVideoMimeType == null) {
                throw new IllegalStateException("Uninitialized!");
            }

            return uploadVideoMimeType;
        }

        public long getUploadVideoContentLength() {
            if (uploadVideoContentLength == null) {
                throw new IllegalStateException("Uninitialized!");
            }

            return uploadVideoContentLength.longValue();
        }

        private Bitmap getUploadVideoKeyframe(Context context) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(context, uri);

                return mediaMetadataRetriever.getFrameAtTime();
            } finally {
                try {
                    // Released in finally so the retriever is freed even when setting the source
                    // or grabbing the frame throws; a failure on release is only logged.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    Log.printStackTrace(e);
                }
            }
        }

        private void loadVideoProperties(Context context) throws FileNotFoundException {
            // Both SIZE and MIME_TYPE are queried, but only column 0, the size, is read; the MIME
            // type is set to a fixed value.
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[] {
                            MediaStore.Video.VideoColumns.SIZE,
                            MediaStore.Video.VideoColumns.MIME_TYPE
                    },
                    null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    uploadVideoContentLength = cursor.getLong(0);
                    //TODO: derive MIME from video file
                    uploadVideoMimeType = "video/mp4";
                } else {
                    // A null cursor or empty result becomes FileNotFoundException, which create
                    // turns into a null composition.
                    throw new FileNotFoundException(uri.toString());
                }
            }
        }
    }

    abstract static class CompositionUploadTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Negative values are local outcomes; the positive ones match HTTP codes returned by the
         * endpoint, and performUpload may return any other code as is.
         */
        final static int UPLOAD_CANCELLED = -1;
        final static int UPLOAD_FAILED = -2;
        final static int UPLOAD_SUCCEEDED = 201;
        final static int UPLOAD_MODERATED = 200;

        @SuppressLint("StaticFieldLeak") // TODO: resolve this
        final PhotoComposeActivity activity;
        final URI resourceURI;
        final Composition composition;

        CompositionUploadTask(PhotoComposeActivity activity, URI resourceURI, Composition composition) {
            this.activity = activity;
            this.resourceURI = resourceURI;
            this.composition = composition;
        }

        @Override
        protected void onCancelled(Integer status) {
            // onCancelled receives doInBackground's result, so an upload that finished despite the
            // cancel is still reported; a null or UPLOAD_CANCELLED result only frees the slot,
            // with no toast.
            if (status != null && status != UPLOAD_CANCELLED) {
                activity.uploadCompleted(status);
            } else {
                activity.uploadTask = null;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            activity.uploadCompleted(status);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // A task cancelled before it starts skips the upload entirely.
            if (isCancelled()) return UPLOAD_CANCELLED;

            try {
                return performUpload();

            } catch (IOException e) {
                Log.printStackTrace(e);
                // I/O and AWS client errors both become UPLOAD_FAILED; unchecked exceptions are
                // not caught here.
                return UPLOAD_FAILED;

            } catch (AmazonClientException e) {
                Log.printStackTrace(e);
                return UPLOAD_FAILED;
            }
        }

        abstract int performUpload() throws IOException, AmazonClientException;

        void addImagePart(MultipartBody.Builder builder) throws IOException {
            // Adds the form fields "image" (JPEG file part) and "text" (the message).
            byte[] compressedPhoto = composition.getUploadImageCompressedBytes(activity);
            builder.addFormDataPart("image",
                    composition.getUploadImageFilename(),
                    RequestBody.create(MediaType.parse(composition.getUploadImageMimeType()), compressedPhoto));
            builder.addFormDataPart("text", composition.getMessage());
        }
    }

    static class ImageUploadTask extends CompositionUploadTask {
        public ImageUploadTask(PhotoComposeActivity activity, URI resourceURI, ImageComposition composition) {
            super(activity, resourceURI, composition);
        }

        @Override
        int performUpload() throws IOException, AmazonClientException {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            addImagePart(multipartBuilder);
            // The HTTP response code is returned as the status, so a 201 reply ends in the "saved"
            // toast.
            return activity.getGDApplication().getActiveGathering().getEndpoint().multipartPost(resourceURI, multipartBuilder.build()).code();
        }
    }

    static class VideoUploadTask extends CompositionUploadTask {
        VideoUploadTask(PhotoComposeActivity activity, URI resourceURI, VideoComposition composition) {
            super(activity, resourceURI, composition);
        }

        @Override
        int performUpload() throws IOException, AmazonClientException {
            MediaUpload.S3Configuration s3Configuration = activity.getAppConfiguration().getMediaUpload().getS3Configuration();

            // We can't proceed unless we're properly configured for S3.
            if (s3Configuration == null) return UPLOAD_FAILED;

            // The cast always holds, because the constructor only accepts a VideoComposition.
            VideoComposition videoComposition = (VideoComposition) composition;

            URL videoURL;
            // The video is streamed straight from the content resolver, and try-with-resources
            // closes it once the put returns or throws.
            try (InputStream videoStream = videoComposition.openVideoInputStream(activity)) {

                MediaUpload.S3Credentials s3Credentials = s3Configuration.getCredentials();

                BasicAWSCredentials s3AWSCredentials = new BasicAWSCredentials(
                        s3Credentials.getAccessKeyId(),
                        s3Credentials.getSecretAccessKey());

                AmazonS3 s3Client = new AmazonS3Client(s3AWSCredentials);
                // A configured endpoint replaces the client's default one; otherwise the default
                // is kept.
                if (s3Configuration.getEndpoint() != null) s3Client.setEndpoint(s3Configuration.getEndpoint());

                ObjectMetadata s3ObjectMetadata = new ObjectMetadata();
                // The size from MediaStore is given to the SDK up front so it knows the stream's
                // length.
                s3ObjectMetadata.setContentLength(videoComposition.getUploadVideoContentLength());
                s3ObjectMetadata.setContentType(videoComposition.getUploadVideoMimeType());

                // A random UUID is the object key, so each upload gets a new key in the bucket.
                UUID uuid = UUID.randomUUID();
                s3Client.putObject(s3Configuration.getBucket(), uuid.toString(), videoStream, s3ObjectMetadata);

                videoURL = s3Client.getUrl(s3Configuration.getBucket(), uuid.toString());
            }

            // We couldn't determine the video URL.
            if (videoURL == null) return UPLOAD_FAILED;

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            addImagePart(multipartBuilder);
            // The form is the image upload's form, with the video's keyframe as the image, plus a
            // "video_upload_url" field with the S3 object's URL.
            multipartBuilder.addFormDataPart("video_upload_url", videoURL.toString());
            return activity.getGDApplication().getActiveGathering().getEndpoint().multipartPost(resourceURI, multipartBuilder.build()).code();
        }
    }
}
