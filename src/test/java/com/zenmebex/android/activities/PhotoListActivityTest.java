/*
 * Tests the photo list, the single-photo screen with its video controls in the header, and the
 * compose screen that posts images and videos. Two MockWebServer rules stand in for the API and
 * for S3 on fixed local ports. Rows go straight into the provider for gathering 1 through helpers
 * shared with PostListActivityTest. Compose screens get their content through Robolectric's
 * content resolver shadow: either a generated JPEG with an orientation segment spliced in, or, for
 * video, a fake cursor plus a retriever frame.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.*;

import com.google.android.exoplayer2.*;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.MediaUpload;
import com.zenmebex.android.data.providers.PhotoProvider;
import com.zenmebex.android.fragments.PhotoHeaderFragment;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.*;

import okhttp3.mockwebserver.*;
import okio.ByteString;

import static android.view.View.VISIBLE;
import static com.zenmebex.android.AppTestSupport.*;
import static com.zenmebex.android.activities.PhotoComposeActivity.*;
import static com.zenmebex.android.activities.PostListActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoListActivityTest {
  /**
   * As JUnit rules, both servers are shut down after each test.
   */
  @Rule public final MockWebServer api = server(8765), s3 = server(8766);

  static PhotoHeaderFragment header(PhotoActivity photo) throws Exception {
    // The author name is filled in asynchronously, so waiting for it means the header fragment has
    // loaded its photo.
    waitFor(() -> ((TextView) photo.findViewById(R.id.photo_author_name)).length() > 0);
    return (PhotoHeaderFragment) photo.getSupportFragmentManager().findFragmentById(R.id.photo_container);
  }

  static int icon(ImageView view) {
    // Tells icons apart by the resource id each drawable was created from.
    return shadowOf(view.getDrawable()).getCreatedFromResId();
  }

  // a 400x200 JPEG turned by EXIF
  static byte[] jpeg(int orientation) {
    // Encodes a blank 400x200 bitmap, then rebuilds the bytes with a 36-byte segment inserted
    // after the first two bytes of the encoding.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    byte[] image = out.toByteArray();
    // reset reuses the stream for the spliced copy, while image keeps the original bytes.
    out.reset();
    out.write(image, 0, 2);
    // ByteBuffer is big-endian by default, so each int is written most significant byte first.
    // Only the orientation argument varies between calls, and it lands in the upper 16 bits of the
    // last int.
    out.write(ByteBuffer.allocate(36).putInt(0xFFE10022).put("Exif\0\0MM\0*\0\0\0\10\0\1".getBytes())
        .putInt(0x01120003).putInt(1).putInt(orientation << 16).array(), 0, 36);
    // The rest of the original encoding follows unchanged.
    out.write(image, 2, image.length - 2);
    return out.toByteArray();
  }

  static PhotoComposeActivity compose(String extra, int id, byte[] content) {
    // Each id gets its own URI, so suppliers registered by different calls do not collide.
    Uri uri = Uri.parse("content://x/" + id);
    // The supplier builds a fresh stream on each open, so the activity may read the content more
    // than once.
    shadowOf(application().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
    // The extra chooses image or video mode, and setup drives the screen to resumed.
    return Robolectric.buildActivity(PhotoComposeActivity.class, new Intent().putExtra(extra, uri)).setup().get();
  }

  static String preview(PhotoComposeActivity compose) {
    // Reports the preview's size, so orientation handling is checked without comparing pixels.
    Bitmap bitmap = ((BitmapDrawable) ((ImageView) compose.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
    return bitmap.getWidth() + "x" + bitmap.getHeight();
  }

  static String submit(PhotoComposeActivity compose) throws Exception {
    ((EditText) compose.findViewById(R.id.body_edit_text)).setText("At the booth");
    // Submits the way a click would, but with no view, and returns the text of the next toast.
    compose.onSubmitPhoto(null);
    return toast();
  }

  @Test public void listShowsTitlesAndVideosATapShowsOneWhoseLinksOpenProfilesAndImage() throws Exception {
    // Photo 5 has a title and a video; photo 6 has only images and an author link.
    insert(PhotoProvider.getContentUri(1), "_id", 5, "title", "Keynote", "author_name", "Ann", "created_at", AGO, "video_url", "v.mp4");
    insert(PhotoProvider.getContentUri(1), "_id", 6, "author_name", "Bo", "created_at", AGO, "author_link", "attendees/4",
        "small_image_url", "s.jpg", "original_image_url", "o.jpg");
    ListView list = openList(PhotoListActivity.class, 2);
    assertEquals("Keynote", text(list, 1, R.id.photo_author_name));
    // Row 1 holds photo 5, so its title shows in the name view and its play overlay is visible.
    assertEquals(VISIBLE, view(list, 1, R.id.play_view).getVisibility());

    // Position 0 with id 6 opens photo 6.
    list.performItemClick(null, 0, 6);
    PhotoHeaderFragment header = header(started(PhotoActivity.class));
    // Tapping the header follows author_link attendees/4 to the attendee profile with id 4.
    header.getView().findViewById(R.id.photo_header).performClick();
    assertEquals(4, nextStarted().getLongExtra("attendee_id", 0));
    // Both a full URL and a relative path are accepted. The kind in the path decides which id
    // extra is set.
    header.profileSelected("http://x.org/members/12");
    assertEquals(12, nextStarted().getLongExtra("member_id", 0));
    header.profileSelected("speakers/13");
    assertEquals(13, nextStarted().getLongExtra("speaker_id", 0));
    header.getView().findViewById(R.id.photo_image).performClick();
    // The image tap opens the viewer with only the original image url, not the small one.
    assertEquals("[o.jpg]", nextStarted().getStringArrayListExtra("com.zenmebex.android.IMAGE_URLS").toString());
  }

  @Test public void aPhotoNotStoredIsFetchedItsVideoPlaysPausesReplaysOrOpensItsScreen() throws Exception {
    // Photo 9 is not in the provider, so the header has to fetch the gathering's photos. This
    // response is its only source.
    api.enqueue(new MockResponse().setBody("[{\"id\":9,\"title\":\"Keynote\",\"created_at\":\"" + AGO + "\",\"comments\":[],"
        + "\"media_objects\":[{\"kind\":\"video\",\"video\":{\"url\":\"k.mp4\",\"small_keyframe_url\":\"k.jpg\"}}]}]"));
    PhotoHeaderFragment header = header(Robolectric.buildActivity(PhotoActivity.class, new Intent().putExtra("photo_id", 9L)).setup().get());
    assertEquals("/gatherings/1/photos", api.takeRequest().getPath());
    ImageView play = (ImageView) header.getView().findViewById(R.id.play_view);
    play.performClick();
    // Each tap toggles the icon: pause while playing, play while paused.
    assertEquals(R.drawable.video_pause, icon(play));
    play.performClick();
    assertEquals(R.drawable.video_play, icon(play));
    // The player and its playback state are private, so reflection forces the ended state a
    // finished video would reach.
    Field player = PhotoHeaderFragment.class.getDeclaredField("videoPlayer"), state = SimpleExoPlayer.class.getDeclaredField("playbackState");
    player.setAccessible(true);
    state.setAccessible(true);
    state.set(player.get(header), Player.STATE_ENDED);
    play.performClick();
    // Once playback has ended, a tap replays the video, so the pause icon shows again.
    assertEquals(R.drawable.video_pause, icon(play));

    header.getView().findViewById(R.id.photo_image).performClick();
    // Tapping the image of a video opens the full-screen player already set to play.
    assertTrue(started(PhotoVideoActivity.class).videoPlayer.getPlayWhenReady());
  }

  /**
   * Native graphics mode makes JPEG encoding and decoding real, so the spliced orientation segment
   * is actually read.
   */
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void aNewImageIsPreviewedTurnedByItsOrientationAndPostedWithItsText() throws Exception {
    PhotoComposeActivity compose = compose(EXTRA_IMAGE_URI, 6, jpeg(6));
    // With orientation 6 the 400x200 source previews as 75x150, taller than wide.
    assertEquals("75x150", preview(compose));
    api.enqueue(new MockResponse().setResponseCode(201));
    // A 201 reply gives the saved toast, and the screen finishes.
    assertEquals(application().getString(R.string.photo_saved), submit(compose));
    assertTrue(compose.isFinishing());
    RecordedRequest request = api.takeRequest();
    String body = request.getPath() + request.getBody().readUtf8();
    // Path and body are joined so one string covers both checks: the image part named
    // upload_image.jpg, and the text part with Content-Length 12, the length of "At the booth".
    assertTrue(body.startsWith("/gatherings/1/photos") && body.contains("name=\"image\"; filename=\"upload_image.jpg\""));
    assertTrue(body.contains("name=\"text\"\r\nContent-Length: 12\r\n\r\nAt the booth"));
  }

  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void aFileThatIsNoImageOrNoFileAtAllFailsWithAnError() throws Exception {
    // Bytes that do not decode, and a screen started with no URI at all, both end in the error
    // toast.
    assertEquals(application().getString(R.string.photo_submission_error), submit(compose(EXTRA_IMAGE_URI, 7, "no image".getBytes())));
    assertEquals(application().getString(R.string.photo_submission_error), submit(Robolectric.setupActivity(PhotoComposeActivity.class)));
    // Neither failure reaches the network.
    assertEquals(0, api.getRequestCount());
  }

  @Test public void aPhotoSubmittedAsTheScreenStopsCanBeSentAgainOnReturn() throws Exception {
    List<Runnable> tasks = new ArrayList<>();
    // Holding tasks lets the upload start while the screen is shown but complete only after it
    // stops.
    ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    // A second screen is built from the first compose screen's intent, so both read the same
    // content URI.
    ActivityController<PhotoComposeActivity> screen =
        Robolectric.buildActivity(PhotoComposeActivity.class, compose(EXTRA_IMAGE_URI, 6, jpeg(1)).getIntent()).setup();
    screen.get().onSubmitPhoto(null);
    screen.pause().stop();
    // The queued work runs after onStop, and its results are then delivered on the main looper.
    tasks.forEach(Runnable::run);
    ShadowLooper.idleMainLooper();
    // From here tasks run inline again, so the second submit completes before its toast is
    // awaited.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // After the return, the same screen must accept another submit and reach the saved toast.
    screen.restart().resume();
    api.enqueue(new MockResponse().setResponseCode(201));
    assertEquals(application().getString(R.string.photo_saved), submit(screen.get()));
  }

  static PhotoComposeActivity video() {
    Uri uri = Uri.parse("content://x/0");
    // The fake cursor answers any query on this URI with a first row in which every long column is
    // 5.
    shadowOf(application().getContentResolver()).setCursor(uri, new BaseCursor() {
      public boolean moveToFirst() { return true; }
      public long getLong(int column) { return 5; }
      public void close() { }
    });
    // A frame at time 1 gives the video a 4x3 thumbnail to extract.
    ShadowMediaMetadataRetriever.addFrame(application(), uri, 1, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
    return compose(EXTRA_VIDEO_URI, 0, "video".getBytes());
  }

  @Test public void aNewVideoGoesToS3FirstAndThePostCarriesItsUrl() throws Exception {
    // The ETag is the quoted MD5 hex of exactly the bytes "video" that the upload sends.
    s3.enqueue(new MockResponse().setHeader("ETag", "\"" + ByteString.encodeUtf8("video").md5().hex() + "\""));
    api.enqueue(new MockResponse().setResponseCode(200));
    // A 200 from the API, unlike a 201, gives the moderation message.
    assertEquals(application().getString(R.string.moderated_photos_message), submit(video()));
    String url = "http://127.0.0.1:8766" + s3.takeRequest().getPath();
    // The S3 URL is rebuilt from the recorded path. The post's video_upload_url part must hold it,
    // with a Content-Length equal to its length.
    assertTrue(api.takeRequest().getBody().readUtf8().contains("name=\"video_upload_url\"\r\nContent-Length: " + url.length() + "\r\n\r\n" + url));
  }

  @Test public void aVideoFailsWithoutS3Configuration() throws Exception {
    Field configuration = MediaUpload.class.getDeclaredField("s3_configuration");
    configuration.setAccessible(true);
    // Clearing the private S3 settings on the loaded configuration leaves video uploads with no
    // destination.
    configuration.set(application().getAppConfiguration().getMediaUpload(), null);
    assertEquals(application().getString(R.string.photo_submission_error), submit(video()));
    // Neither server is contacted.
    assertEquals(0, api.getRequestCount() + s3.getRequestCount());
  }
}
