package com.zenmebex.android.action_providers;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

public class SearchActionProvider implements SearchView.OnQueryTextListener {
    private final Activity activity;
    private final MenuItem menuItem;
    private final SearchView searchView;
    private ISearchActionObserver searchObserver;

    public SearchActionProvider(Activity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
        searchView = new SearchView(activity);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setShowAsAction(menuItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(menuItem, searchView);
    }

    public void setSearchObserver(ISearchActionObserver searchObserver) {
        this.searchObserver = searchObserver;
    }

    public void setHint(int hint) {
        searchView.setQueryHint(activity.getString(hint));
    }

    public void setOnActionExpandListener(MenuItemCompat.OnActionExpandListener listener) {
        MenuItemCompat.setOnActionExpandListener(menuItem, listener);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (searchObserver != null) {
            searchObserver.onSearchTextChanged(newText);
        }
        return true;
    }
}
