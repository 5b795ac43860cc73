/*
 * Shows AnnouncementFragment in a bare Activity and checks its flipper. The flipper rotates
 * through messages and a tweet on a timer, and a click on a message opens MessageActivity with
 * that message's id. With no rows, the flipper is hidden.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.widget.TextView;
import com.zenmebex.android.*;
import com.zenmebex.android.activities.MessageActivity;
import com.zenmebex.android.widget.TweetView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import static com.zenmebex.android.AppTestSupport.*;
import static com.zenmebex.android.activities.TabBarActivityTest.*;
import static com.zenmebex.android.data.providers.MessageProvider.getContentUri;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementFragmentTest {
  static final String SENT = "2026-05-01T13:00:00+0000";

  /**
   * Waits until no loader runs and mergeCursor is set, so the flipper has its views.
   */
  static AnnouncementFragment show() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    AnnouncementFragment fragment = new AnnouncementFragment();
    // commitNow attaches the fragment at once, so its loaders start before the wait.
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    await(() -> !host.getSupportLoaderManager().hasRunningLoaders() && fragment.mergeCursor != null);
    return fragment;
  }

  @Test public void rotatesMessagesAndTweets() {
    // Inserts one message from author 3 with no subject, six with the subject News, and one tweet.
    insert(getContentUri(1), "sent_at", SENT, "author_id", 3);
    for (int i = 0; i < 6; i++) insert(getContentUri(1), "subject", "News", "sent_at", SENT);
    insert(com.zenmebex.android.data.providers.TweetProvider.getContentUri(1), "text", "See you");
    AnnouncementFragment fragment = show();
    assertEquals("News", ((TextView) fragment.flipper.getCurrentView().findViewById(R.id.subject)).getText());
    // After 26 seconds the tweet is current; 5 more seconds move on to a message whose click opens
    // message 2.
    idleMainLooper(26, SECONDS);
    assertTrue(fragment.flipper.getCurrentView() instanceof TweetView);
    idleMainLooper(5, SECONDS);
    fragment.flipper.getCurrentView().performClick();
    Intent started = nextStarted();
    assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(2, started.getLongExtra("message_id", 0));
  }

  @Test public void hiddenWhenNone() {
    assertFalse(show().flipper.isShown());
  }
}
