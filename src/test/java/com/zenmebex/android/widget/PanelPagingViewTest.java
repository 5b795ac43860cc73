/*
 * Tests the home activity's paging panels for images, messages, tweets and photos. Settings change
 * the image interval and the fade. The checks cover page size, timed advance, the page
 * transformer, keeping the page across pause and resume, a drag that stops the advance, which
 * messages show and how, and the intents that taps start.
 */
package com.zenmebex.android.widget;

import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.*;
import com.zenmebex.android.data.providers.*;
import com.zenmebex.android.util.UserTracker;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.List;

import static com.zenmebex.android.AppTestSupport.*;
import static com.zenmebex.android.activities.HomePhonePanelActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class PanelPagingViewTest {
  @Before public void setUp() {
    bindSyncService();
  }

  /**
   * Advances main-looper time so that timers posted there run.
   */
  static void wait(int seconds) {
    ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
  }

  /**
   * A page that is a view group holds its image as headericon; any other page is the image itself.
   */
  static WebImageView image(View page) {
    return (WebImageView) (page instanceof ViewGroup ? page.findViewById(R.id.headericon) : page);
  }

  /**
   * Adds a space so that several fields join into one string.
   */
  static String text(View page, int id) {
    return ((TextView) page.findViewById(id)).getText() + " ";
  }

  @Test public void imagesFadeAdvanceUnlessZeroOrDraggedKeepTheirPageNeedABrowser() {
    ActivityController<HomePhonePanelActivity> home = Robolectric.buildActivity(HomePhonePanelActivity.class).setup();
    idle();
    PanelImageView images = panel(home.get(), PanelImageView.class);
    // Height is half the width rounded up: a width of 101 gives 51.
    assertEquals((images.getWidth() + 1) / 2, images.getHeight());
    assertSame(images.crossFade, getField(images.viewPager, "mPageTransformer"));
    // The pager is still on page 0 after 4 seconds and on page 1 after 5.
    wait(4);
    assertEquals(0, images.viewPager.getCurrentItem());
    wait(1);
    assertEquals(1, images.viewPager.getCurrentItem());
    ((ViewGroup) images.viewPager.getChildAt(0)).getChildAt(0).performClick();
    // With no browser app, the tap shows the no_browser_app toast.
    assertEquals(application().getString(R.string.no_browser_app), ShadowToast.getTextOfLatestToast());
    setting("images", "seconds", 0);
    setting("images", "fade", false);
    // Pausing and resuming applies the new settings and keeps page 1.
    home.pause().resume();
    idle();
    ViewPager pager = panel(home.get(), PanelImageView.class).viewPager;
    assertEquals(1, pager.getCurrentItem());
    assertTrue(getField(pager, "mPageTransformer") instanceof PanelPagingView.NormalPageTransformer);
    // An interval of 0 seconds stops the advance, for both the new pager and the old one.
    wait(6);
    assertEquals(1, pager.getCurrentItem());
    assertEquals(1, images.viewPager.getCurrentItem());
    setting("images", "seconds", 2);
    pager = panel(home(), PanelImageView.class).viewPager;
    // After a fake drag, the page stays at 1 for 3 seconds, though the interval is 2.
    pager.beginFakeDrag();
    pager.endFakeDrag();
    wait(3);
    assertEquals(1, pager.getCurrentItem());
  }

  /**
   * Message n is sent at 1n:30 +0000, so id 3 is the latest, at 13:30; every message names author
   * 5.
   */
  static void message(int id, String kind) {
    insert(MessageProvider.getContentUri(1), "_id", id, "author_kind", kind, "author_id", 5,
        "sender_name", "Ann", "subject", "S" + id, "sent_at", "2026-05-01T1" + id + ":30:00+0000");
  }

  @Test public void theLatestMessagesWithZonedTimeAndPortraitByKindOpenAsViewed() {
    setting("messages", "displayLimit", 2);
    insert(AttendeeProvider.getContentUri(1), "_id", 5, "photo_url", "http://x/5");
    message(1, "attendee");
    message(2, "speaker");
    message(3, "attendee");
    ViewPager pager = panel(home(), PanelMessageView.class).viewPager;
    assertEquals(2, pager.getAdapter().getCount());
    View newest = pager.getChildAt(0);
    // The newest, message 3 at 13:30 +0000, shows 9:30 AM.
    assertEquals("S3 Ann 9:30 AM - May 1, 2026 ", text(newest, R.id.subject) + text(newest, R.id.author) + text(newest, R.id.date));
    assertEquals("http://x/5", image(newest).url);
    // The speaker message gets the placeholder avatar, since no speaker row was inserted.
    assertEquals(R.drawable.icon_avatar_placeholder, shadowOf(image(pager.getChildAt(1)).getDrawable()).getCreatedFromResId());
    newest.findViewById(R.id.root).performClick();
    // Opening the started MessageActivity records one view of message 3.
    Robolectric.buildActivity(MessageActivity.class, nextStarted()).setup();
    assertEquals(1, count(MessageProvider.getViewsUri(1), "message_id = 3"));
  }

  @Test public void aMessageOpensWhereTheGatheringHasNoMessagesFeature() {
    // Without the messages feature, a MessageActivity built with no intent still records a page
    // view with its own title.
    application().getActiveGathering().getConfiguration().getFeatures().remove("messages");
    message(1, "attendee");
    MessageActivity opened = Robolectric.buildActivity(MessageActivity.class).setup().get();
    List<UserTracker.PageView> views = UserTracker.getPageViews();
    assertEquals(opened.getTitle(), views.get(views.size() - 1).getTitle());
  }

  @Test public void tweetsAndPhotosOpenTheirAddresses() {
    insert(TweetProvider.getContentUri(1), "tweet_id", 71, "screen_name", "conf", "text", "Hi");
    insert(PhotoProvider.getContentUri(1), "_id", 1, "small_image_url", "http://x/1");
    insert(PhotoProvider.getContentUri(1), "_id", 2, "small_image_url", "http://x/2");
    HomePhonePanelActivity home = home();
    TweetView tweet = (TweetView) panel(home, PanelTweetView.class).viewPager.getChildAt(0);
    // The first child, the time and the first action open the profile, the status and a reply.
    View[] taps = {tweet.getChildAt(0), tweet.timeView, tweet.tweetActions.get(0)};
    String[] paths = {"conf", "conf/status/71", "intent/tweet?in_reply_to=71"};
    for (int i = 0; i < taps.length; i++) {
      taps[i].performClick();
      assertEquals("https://twitter.com/" + paths[i], nextStarted().getDataString());
    }
    // The photo pager shows photo 2, the higher id, first; tapping it passes photo_id 2.
    View newest = ((ViewGroup) panel(home, PanelPhotoView.class).viewPager.getChildAt(0)).getChildAt(0);
    assertEquals("http://x/2", image(newest).url);
    newest.performClick();
    assertEquals(2, nextStarted().getLongExtra("photo_id", 0));
  }
}
