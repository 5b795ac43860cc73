/*
 * Tests the home screen of panels and holds helpers other tests share for it. Each test binds the
 * sync service first, builds home through home(), which idles the main looper, and writes provider
 * rows with insert or panel settings with setting. One test checks layout and a reload after a
 * sync; the other checks button and menu navigation and the unread messages badge.
 */
package com.zenmebex.android.activities;

import android.content.*;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.*;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.HomeFeature;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static com.zenmebex.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePhonePanelActivityTest {
    @Before public void setUp() {
        bindSyncService();
    }

    public static HomePhonePanelActivity home() {
        HomePhonePanelActivity home = Robolectric.buildActivity(HomePhonePanelActivity.class).setup().get();
        idle();
        return home;
    }

    public static <T> T panel(HomePhonePanelActivity home, Class<T> kind) {
        // Returns the first panel of that class among home.views, or null when there is none.
        for (PanelView view : home.views) if (kind.isInstance(view)) return kind.cast(view);
        return null;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        // Arguments alternate column name and value, and every value is stored as its string form,
        // so 12 becomes "12".
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], "" + pairs[i + 1]);
        application().getContentResolver().insert(uri, values);
    }

    public static int count(Uri uri, String where) {
        // The cursor is closed by try-with-resources once counted.
        try (Cursor rows = application().getContentResolver().query(uri, null, where, null, null)) {
            return rows.getCount();
        }
    }

    static HomeFeature feature() {
        return (HomeFeature) application().getActiveGathering().getConfiguration().getFeatures().get("home");
    }

    public static void setting(String panel, String name, Object value) {
        for (PhonePanel p : feature().getSortedPanels()) {
            // The value is parsed as JSON inside {value:...}, matching what
            // PanelView.getSettingValue reads, so string values must come with their own quotes;
            // true gives {value:true}.
            if (p.id.equals(panel)) p.settings.add(name, new JsonParser().parse("{value:" + value + "}"));
        }
    }

    @Test public void homeShowsBackgroundAndPanelsByRowPinnedBelowAndReloadsAfterASync() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GatheringSyncService sync = Robolectric.setupService(GatheringSyncService.class);
        shadowOf(application()).setComponentNameAndServiceForBindService(
            new ComponentName(application(), GatheringSyncService.class), sync.onBind(null));
        HomePhonePanelActivity home = home();
        ImageView background = (ImageView) home.findViewById(R.id.background_image);
        assertEquals(ImageView.ScaleType.CENTER_CROP, background.getScaleType());
        assertEquals(0xFFE3F2FD, ((ColorDrawable) home.rootView.getBackground()).getColor());
        assertTrue(home.scrollPanels.getChildAt(0) instanceof PanelTitleView);
        assertTrue(home.pinnedPanels.getChildAt(0) instanceof PanelPhotoView && home.pinnedPanels.getHeight() > 0);
        // The scroll area is padded at the bottom by the pinned area's height.
        assertEquals(home.pinnedPanels.getHeight(), home.scrollPanels.getPaddingBottom());
        // Negating every row reverses the panel order, and unpinning moves all panels into the
        // scroll area.
        feature().getSortedPanels().forEach(panel -> { panel.row = -panel.row; panel.pinned = false; });
        org.robolectric.util.ReflectionHelpers.setField(feature(), "home_background_fill", false);
        // Starting the sync makes home reload from the changed configuration.
        sync.onStartCommand(null, 0, 1);
        idle();
        assertEquals(ImageView.ScaleType.FIT_CENTER, background.getScaleType());
        assertTrue(home.scrollPanels.getChildAt(0) instanceof PanelPhotoView);
        // After the reversal the title panel, which was first, is at index 7.
        assertTrue(home.scrollPanels.getChildAt(7) instanceof PanelTitleView);
        assertEquals(View.GONE, home.pinnedPanels.getVisibility());
    }

    @Test public void buttonsAndSideMenuOpenFeaturesBadgeCountsUnreadNoneForZero() throws Exception {
        // An open MessageActivity is expected to finish once home opens a feature.
        MessageActivity open = Robolectric.buildActivity(MessageActivity.class).setup().get();
        HomePhonePanelActivity home = home();
        ViewGroup buttons = panel(home, PanelButtonsView.class);
        assertTrue(MainActivityTest.texts(buttons).startsWith("Messages\nPosts\nPhotos\n"));
        ((ViewGroup) buttons.getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertTrue(open.isFinishing());
        Intent posts = nextStarted();
        assertEquals(PostListActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals(7, posts.getLongExtra("feature_id", 0));
        shadowOf(home.menuView).performItemClick(8);
        assertEquals(PhotoListActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(home.menuView).performItemClick(5);
        assertEquals(EventListActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(home.menuView).performItemClick(10);
        assertEquals(ProfileFeatureActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Three messages with one viewed leave two unread, shown as the badge under Messages; with
        // no messages there was no badge line.
        for (int id = 1; id <= 3; id++) insert(MessageProvider.getContentUri(1), "_id", id, "sent_at", "2026-05-01T14:30:00+0000");
        insert(MessageProvider.getViewsUri(1), "message_id", 2);
        ViewGroup badged = panel(home(), PanelButtonsView.class);
        assertTrue(MainActivityTest.texts(badged).startsWith("Messages\n2\nPosts\n"));
        insert(MessageProvider.getContentUri(1), "_id", 4, "sent_at", "2026-05-01T14:30:00+0000");
        // The existing buttons view updates its badge to 3 without home being rebuilt.
        PostListActivityTest.waitFor(() -> MainActivityTest.texts(badged).startsWith("Messages\n3\nPosts\n"));
    }
}
