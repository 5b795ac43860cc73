/*
 * Tab screen with a search mode. onCreate places the subclass's search fragment in
 * R.id.search_fragment, and the options menu is inflated from the resource id given to the
 * constructor. Its search item gets a SearchActionProvider that sends queries to that fragment.
 * Expanding or collapsing the item sets searching and calls updateDisplayedChild, which hides the
 * tabs and shows animator child 1 while isSearching is true, and shows the tabs with child 0
 * otherwise.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewAnimator;

import butterknife.BindView;

import com.zenmebex.android.R;
import com.zenmebex.android.action_providers.ISearchActionObserver;
import com.zenmebex.android.action_providers.SearchActionProvider;

public abstract class SearchableTabBarActivity<T extends Fragment & ISearchActionObserver> extends TabBarActivity {
    /**
     * True only while the search action is expanded; subclasses widen search mode through
     * isSearching.
     */
    boolean searching = false;
    int menuResourceId;
    T searchFragment;

    @BindView(R.id.view_animator)
    ViewAnimator viewAnimator;

    public SearchableTabBarActivity(String featureType, int optionsMenuId, boolean track) {
        super(featureType, track);
        this.menuResourceId = optionsMenuId;
   }

    public SearchableTabBarActivity(long featureId, String featureType, int optionsMenuId, boolean track) {
        super(featureId, featureType, track);
        this.menuResourceId = optionsMenuId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field so the options menu can hand the same instance to the search provider.
        searchFragment = getSearchFragment();
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.search_fragment, searchFragment)
            .commit();
    }

    protected abstract T getSearchFragment();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(menuResourceId, menu);
        // Runs after inflate so action_search exists; subclasses override it to add items and call
        // super.
        initializeOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected void initializeOptionsMenu(Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchActionProvider searchActionProvider = new SearchActionProvider(this, searchMenuItem);
        searchActionProvider.setSearchObserver(searchFragment);
        searchActionProvider.setHint(R.string.hint_search);

        searchActionProvider.setOnActionExpandListener(new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searching = true;
                updateDisplayedChild();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searching = false;
                updateDisplayedChild();
                return true;
            }
        });
    }

    void updateDisplayedChild() {
        // Uses isSearching rather than searching so a subclass override, such as an active filter,
        // counts.
        tabLayout.setVisibility(isSearching() ? View.GONE : View.VISIBLE);
        viewAnimator.setDisplayedChild(isSearching() ? 1 : 0);
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_searchable_tab_bar;
    }

    protected boolean isSearching () {
        return searching;
    }
}
