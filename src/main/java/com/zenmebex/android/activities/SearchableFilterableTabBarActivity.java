/*
 * Adds a term filter to the searchable tab screen. A TermFilterDelegate made in the constructor
 * tells this activity, and from onCreate the search fragment too, when the filter changes.
 * Activity results are forwarded to it, the filter menu item opens the filter screen for
 * filterResourceType, and a loader with a FilterMenuItemManager drives that menu item. While a
 * filter is set, isSearching reports true, so the search view stays shown even with the search box
 * collapsed.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.zenmebex.android.R;
import com.zenmebex.android.action_providers.ISearchActionObserver;

import java.util.List;
import java.util.Map;

public abstract class SearchableFilterableTabBarActivity<T extends Fragment & ISearchActionObserver & TermFilterActivity.ITermFilterListener>
        extends SearchableTabBarActivity<T>
        implements TermFilterActivity.ITermFilterListener {
    TermFilterActivity.TermFilterDelegate termFilterDelegate;
    String filterResourceType;

    public SearchableFilterableTabBarActivity(String featureType, String filterResourceType, int optionsMenuId, boolean track) {
        super(featureType, optionsMenuId, track);
        this.filterResourceType = filterResourceType;
        // The delegate exists before onCreate, so this activity is its first listener; the
        // fragment is added only in onCreate, once searchFragment is set.
        termFilterDelegate = new TermFilterActivity.TermFilterDelegate(this);
        termFilterDelegate.addListener(this);
    }

    public SearchableFilterableTabBarActivity(long featureId, String featureType, String filterResourceType, int optionsMenuId, boolean track) {
        super(featureId, featureType, optionsMenuId, track);
        this.filterResourceType = filterResourceType;
        termFilterDelegate = new TermFilterActivity.TermFilterDelegate(this);
        termFilterDelegate.addListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the delegate after the parent's handling, whatever the request
        // code.
        termFilterDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        termFilterDelegate.addListener(searchFragment);
    }

    @Override
    protected void initializeOptionsMenu(Menu menu) {
        super.initializeOptionsMenu(menu);
        // Built each time the menu is initialized, using the active gathering's id and the filter
        // resource type.
        TermFilterActivity.FilterMenuItemManager filterMenuItemManager = new TermFilterActivity.FilterMenuItemManager(this, termFilterDelegate, menu, getActiveGathering().getId(), filterResourceType);
        getSupportLoaderManager().initLoader(generateLoaderId(), null, filterMenuItemManager);
    }

    @Override
    public void onFilterChanged(Map<Long, List<Long>> newFilter) {
        // The new filter itself is not read here; only the tabs and animator child are recomputed,
        // and the fragment gets the filter as its own listener.
        updateDisplayedChild();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_term_filter) {
            termFilterDelegate.startActivity(filterResourceType);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isSearching () {
        // Example: filter set and search collapsed gives true, so tabs stay hidden and child 1
        // stays shown.
        return termFilterDelegate.isFiltered || searching;
    }
}
