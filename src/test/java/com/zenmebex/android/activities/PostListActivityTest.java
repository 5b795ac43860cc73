/*
 * Tests the post feed and provides static helpers that other activity tests import: a local server
 * factory, a polling waitFor, provider inserts, list readers, toast capture and a way to follow a
 * started intent. Posts go directly into the provider for gathering 1 with a creation time two
 * hours back. The list is opened and awaited until it has the expected row count, and rows are
 * read through the adapter. Live changes arrive as raw channel messages, and the compose flow runs
 * against queued API responses, including a sign-in retried after a 401.
 */
package com.zenmebex.android.activities;

import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.pusher.client.channel.impl.InternalChannel;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap.TextColor;
import com.zenmebex.android.data.providers.*;
import com.zenmebex.android.util.DateFormats;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.InetAddress;
import java.util.Date;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;

import static com.zenmebex.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostListActivityTest {
  /**
   * Two hours before the class loads, in the server format, so relative times read "2 hours ago".
   * 7200000 ms is 2 × 3600 × 1000.
   */
  public static final String AGO = DateFormats.getServerFormat().format(new Date(System.currentTimeMillis() - 7200000));
  static final Uri POSTS = PostProvider.getContentUri(1);
  @Rule public final MockWebServer api = server(8765);

  /**
   * Starts the server at once on a fixed local port. The checked IOException is rethrown
   * unchecked, so the call can initialise a field.
   */
  public static MockWebServer server(int port) {
    MockWebServer server = new MockWebServer();
    try {
      server.start(InetAddress.getByName("127.0.0.1"), port);
      return server;
    } catch (java.io.IOException e) {
      throw new RuntimeException(e);
    }
  }

  static void waitFor(BooleanSupplier condition) throws Exception {
    // Polls up to 500 times with 10 ms sleeps, roughly five seconds plus idle time. Each round
    // drains the main looper so background results can be delivered.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // Checks once more, so a timeout fails the test instead of returning silently.
    assertTrue(condition.getAsBoolean());
  }

  static void insert(Uri uri, Object... columns) {
    ContentValues values = new ContentValues();
    // Names and values alternate, and every value is stored as a string.
    for (int i = 0; i < columns.length; i += 2) values.put((String) columns[i], String.valueOf(columns[i + 1]));
    application().getContentResolver().insert(uri, values);
  }

  static ListView openList(Class<? extends android.app.Activity> type, int rows) throws Exception {
    ListView list = (ListView) Robolectric.setupActivity(type).findViewById(android.R.id.list);
    // Waits for both an adapter and an exact count, so a list with too many rows also times out.
    waitFor(() -> list.getAdapter() != null && list.getCount() == rows);
    return list;
  }

  static View view(ListView list, int row, int id) {
    // Builds a fresh row view from the adapter instead of reading an on-screen child, so rows can
    // be read without layout.
    return list.getAdapter().getView(row, null, list).findViewById(id);
  }

  static String text(ListView list, int row, int id) {
    return ((TextView) view(list, row, id)).getText().toString();
  }

  static String toast() throws Exception {
    waitFor(() -> ShadowToast.getLatestToast() != null);
    String text = ShadowToast.getTextOfLatestToast();
    // Resets the toast shadow so the next call waits for a new toast instead of returning this
    // one.
    ShadowToast.reset();
    return text;
  }

  /**
   * Asserts that the next started intent targets type, then builds and resumes that activity from
   * it.
   */
  static <T extends android.app.Activity> T started(Class<T> type) {
    Intent intent = nextStarted();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  @Test public void listShowsPostsNewestFirstAndATapOpensOne() throws Exception {
    // recent_comments packs several comments into one field. The expected text below shows three
    // of them: one without an author and one with empty text.
    insert(POSTS, "_id", 3, "text", "Hi", "created_at", AGO, "author_name", "Ann", "author_link", "attendees/4",
        "comment_count", 4, "recent_comments", "1|Bob||Nice|||2|Hi there|||3|Cy||");
    insert(POSTS, "_id", 4, "created_at", AGO, "author_name", "Cy", "comment_count", 0);
    ListView list = openList(PostListActivity.class, 2);
    // Post 4 lands in row 0 and post 3 in row 1.
    assertEquals("Cy", text(list, 0, R.id.post_author_name));
    assertEquals("2 hours ago", text(list, 0, R.id.post_created_at));
    // An author with a link is drawn in the design's action color.
    assertEquals(application().getActiveGathering().getDesign().getColors().getColor(TextColor.ACTION),
        ((TextView) view(list, 1, R.id.post_author_name)).getCurrentTextColor());
    // Post 3 has 4 comments but shows 3, so a "View all" line comes first, then each comment as
    // author and text joined by a space.
    assertEquals("View all 4 comments\nBob Nice\nHi there\nCy ", text(list, 1, R.id.post_comments));

    // Position 1 with id 3 opens post 3, whose title becomes the post text once it loads.
    list.performItemClick(null, 1, 3);
    PostActivity post = started(PostActivity.class);
    waitFor(() -> "Hi".equals(post.getTitle()));
  }

  @Test public void liveEventsInsertAndRemovePosts() throws Exception {
    insert(POSTS, "_id", 3, "created_at", AGO, "comment_count", 0);
    // the compose screen covers the list when the event comes
    PostListActivity shown = Robolectric.buildActivity(PostListActivity.class).setup().pause().get();
    ListView list = (ListView) shown.findViewById(android.R.id.list);
    // frames as pusher-java hands them to the channel
    InternalChannel channel = (InternalChannel) application().getPusherClient().getGatheringChannel();
    // The payload is a JSON string inside JSON with unquoted keys. approved-post adds post 9 with
    // one comment, which lands in row 0.
    channel.onMessage("approved-post", "{data:\"{id:9,created_at:'" + AGO + "',comment_count:1,comments:[{author:{name:'Eve'},short_text:'Great'}]}\"}");
    waitFor(() -> list.getCount() == 2);
    assertEquals("Eve Great", text(list, 0, R.id.post_comments));
    // remove-post deletes by id, leaving only post 9.
    channel.onMessage("remove-post", "{data:\"{id:3,comments:[]}\"}");
    waitFor(() -> list.getCount() == 1 && list.getItemIdAtPosition(0) == 9);
  }

  @Test public void newPostSignsInFirstSendsNoEmptyPostAndShowsTheAnswer() throws Exception {
    Uri attendees = AttendeeProvider.getContentUri(1);
    insert(attendees, "_id", 3, "full_name", "Bo Park");
    insert(attendees, "_id", 4, "full_name", "Ann Lee");
    // The first sign-in attempt gets a 401; the second gets a session naming attendee 4.
    api.enqueue(new MockResponse().setResponseCode(401));
    api.enqueue(new MockResponse().setResponseCode(201).setBody("{\"login\":\"ann\",\"token\":\"t1\",\"attendee_id\":4}"));
    // Clicking the first menu item starts compose, which in turn starts sign-in because nobody is
    // authenticated yet.
    shadowOf(Robolectric.setupActivity(PostListActivity.class)).clickMenuItem(Menu.FIRST);
    PostComposeActivity compose = started(PostComposeActivity.class);
    VisitorIdentificationActivity signIn = started(VisitorIdentificationActivity.class);
    signIn.onSignIn(null);
    waitFor(() -> signIn.findViewById(R.id.error_text_view).getVisibility() == View.VISIBLE);
    // The failed attempt shows an error and leaves the screen open and the user unauthenticated.
    assertFalse(signIn.isFinishing() || application().getIdentification().isAuthenticated());
    signIn.onSignIn(null);
    waitFor(signIn::isFinishing);
    // Both attempts went to /sessions, read in order.
    assertEquals("/sessions/sessions", api.takeRequest().getPath() + api.takeRequest().getPath());
    // attendee_id 4 from the reply selects Ann Lee's row as the profile.
    assertEquals("Ann Lee", application().userProfile().getAsString("full_name"));

    // Submitting with an empty body shows no dialog. The loop below takes the next request and
    // sees the "Hi all" body, so nothing was sent here.
    compose.onSubmitPost(null);
    assertNull(ShadowDialog.getLatestDialog());
    // Each pair is a response code and the toast it must produce. Only 500 leaves the screen open.
    for (int[] c : new int[][]{{201, R.string.post_saved}, {200, R.string.moderated_posts_message}, {500, R.string.post_submission_error}}) {
      api.enqueue(new MockResponse().setResponseCode(c[0]));
      compose = Robolectric.setupActivity(PostComposeActivity.class);
      ((EditText) compose.findViewById(R.id.body_edit_text)).setText("Hi all");
      compose.onSubmitPost(null);
      assertEquals(application().getString(c[1]), toast());
      assertEquals(c[0] != 500, compose.isFinishing());
      RecordedRequest request = api.takeRequest();
      assertEquals("/gatherings/1/posts {\"text\":\"Hi all\"}", request.getPath() + " " + request.getBody().readUtf8());
    }
  }
}
