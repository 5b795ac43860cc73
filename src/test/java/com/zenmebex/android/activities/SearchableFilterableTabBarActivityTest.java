/*
 * Tests a tab bar activity that swaps its tabs for a search view when text is searched or taxonomy
 * terms are picked. The Search subclass turns the message provider's rows into tabs, and the Found
 * fragment keeps the last search text and filter it is handed so tests can read them back. Each
 * test starts the activity through TabBarActivityTest.start and then reads menu items through
 * item, which first waits for the loaders to finish.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import com.zenmebex.android.R;
import com.zenmebex.android.action_providers.ISearchActionObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.*;
import static com.zenmebex.android.AppTestSupport.*;
import static com.zenmebex.android.activities.TabBarActivityTest.*;
import static com.zenmebex.android.data.GatheringDatabaseOpenHelper.getDatabase;
import static com.zenmebex.android.data.providers.MessageProvider.getContentUri;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchableFilterableTabBarActivityTest {
  /**
   * Both fields are typed Object, so tests compare them with equals or their string form, and each
   * stays null until its listener method is called.
   */
  public static class Found extends Fragment implements ISearchActionObserver, TermFilterActivity.ITermFilterListener {
    Object text, filter;
    public void onSearchTextChanged(String t) { text = t; }
    public void onFilterChanged(Map<Long, List<Long>> f) { filter = f; }
  }

  public static class Search extends SearchableFilterableTabBarActivity<Found> {
    public Search() { super("messages", "exhibitors", R.menu.searchable_tab_bar, false); }
    /**
     * The theme has to be set before super.onCreate so that it applies to the views created there.
     */
    protected void onCreate(Bundle state) { setTheme(R.style.AppTheme_NoActionBar); super.onCreate(state); }
    Fragment getTabFragment(String id, String label, Cursor c) { return new Fragment(); }
    /**
     * Each message row becomes one tab: _id is aliased as the tab identifier and subject as its
     * label, sorted by _id so tabs follow insert order.
     */
    Cursor queryTabs() { return getContentResolver().query(getContentUri(1), new String[]{"_id", "_id tab_identifier", "subject tab_label"}, null, null, "_id"); }
    protected Found getSearchFragment() { return new Found(); }
    MenuItem item(int id) {
      // The term filter item's visibility follows the loaded taxonomy rows, so the menu is read
      // only once no loader is running.
      await(() -> !getSupportLoaderManager().hasRunningLoaders());
      return toolbar.getMenu().findItem(id);
    }
  }

  @Test public void searchingHidesTheTabsAndPassesTheText() {
    insert(getContentUri(1), "subject", "Day 1");
    Search a = start(0);
    MenuItem search = a.item(R.id.action_search);
    search.expandActionView();
    // Expanding the search item hides the tab layout and shows animator child 1, the search view;
    // collapsing it brings back child 0.
    assertFalse(a.tabLayout.isShown());
    assertEquals(1, a.viewAnimator.getDisplayedChild());
    ((SearchView) search.getActionView()).setQuery("keynote", false);
    assertEquals("keynote", a.searchFragment.text);
    search.collapseActionView();
    assertEquals(0, a.viewAnimator.getDisplayedChild());
  }

  @Test public void pickedTermsCountAsSearching() {
    // With no taxonomy rows the filter item stays hidden; the rows are then written straight into
    // gathering 1's database and a fresh activity is started to load them.
    assertFalse(start(0).item(R.id.action_term_filter).isVisible());
    getDatabase(application(), 1).execSQL("INSERT INTO taxonomies VALUES (5, 'Sector', 'exhibitors')");
    getDatabase(application(), 1).execSQL("INSERT INTO terms VALUES (7, 5, 'Health')");
    Search a = start(0);
    MenuItem filter = a.item(R.id.action_term_filter);
    assertTrue(filter.isVisible());
    a.onOptionsItemSelected(filter);
    // The filter picker is started for a result, so the test builds the picker from that same
    // intent, checks its first box, applies it and feeds its result back.
    Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
    TermFilterActivity picker = Robolectric.buildActivity(TermFilterActivity.class, request).setup().get();
    picker.checkBoxes.get(0).setChecked(true);
    picker.onApplyFilter(null);
    // Result code -1 is RESULT_OK. The filter arrives as a map from taxonomy 5 to the picked term
    // ids [7], and a non-empty filter switches to the search view just as typed text does.
    shadowOf(a).receiveResult(request, -1, shadowOf(picker).getResultIntent());
    assertEquals("{5=[7]}", "" + a.searchFragment.filter);
    assertEquals(1, a.viewAnimator.getDisplayedChild());
  }
}
