/*
 * Holds helpers shared with other tab bar tests, start, await and insert, plus a test that tabs
 * follow the message rows and that the selected tab is kept per feature id. start builds the
 * Search activity from SearchableFilterableTabBarActivityTest with a feature id and idles the main
 * looper, so tests read its views after posted work has run.
 */
package com.zenmebex.android.activities;

import android.content.*;
import android.widget.TextView;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.SearchableFilterableTabBarActivityTest.Search;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import static com.zenmebex.android.AppTestSupport.*;
import static com.zenmebex.android.data.providers.MessageProvider.getContentUri;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class TabBarActivityTest {
  static Search start(long featureId) {
    Search activity = Robolectric.buildActivity(Search.class, new Intent(application(), Search.class).putExtra("feature_id", featureId)).setup().get();
    idleMainLooper();
    return activity;
  }

  public static void await(java.util.function.BooleanSupplier loaded) {
    // Tries up to 300 rounds of about 10 ms each, roughly 3 seconds, and returns quietly on
    // timeout, leaving the caller's own assertions to fail.
    for (int i = 0; i < 300 && !loaded.getAsBoolean(); i++) {
      idleMainLooper();
      java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
    }
  }

  public static void insert(android.net.Uri uri, Object... values) {
    ContentValues row = new ContentValues();
    // Keys and values alternate, and every value is stored as its string form.
    for (int i = 0; i < values.length; i += 2) row.put((String) values[i], "" + values[i + 1]);
    application().getContentResolver().insert(uri, row);
  }

  @Test public void tabsFollowTheRowsAndAreKeptPerFeature() {
    Search a = start(3);
    // With no rows the empty view shows the no_items text, and the action button tint is expected
    // to be 0xFF1565C0.
    assertEquals(a.getString(R.string.no_items), ((TextView) a.findViewById(android.R.id.empty)).getText());
    assertEquals(0xFF1565C0, a.actionButton.getBackgroundTintList().getDefaultColor());
    insert(getContentUri(1), "subject", "Day 1");
    insert(getContentUri(1), "subject", "Day 2");
    // Idling after the inserts lets the loader reload, so tab 1 becomes Day 2.
    idleMainLooper();
    assertEquals("Day 2", a.tabLayout.getTabAt(1).getText());
    a.tabLayout.getTabAt(1).select();
    // A new activity for feature 3 comes back on tab 1, while feature 4 has nothing stored and
    // starts on tab 0.
    assertEquals(1, start(3).tabLayout.getSelectedTabPosition());
    assertEquals(0, start(4).tabLayout.getSelectedTabPosition());
  }
}
