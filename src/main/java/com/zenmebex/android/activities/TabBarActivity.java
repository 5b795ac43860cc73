/*
 * A base screen shows a toolbar, a tab strip and a swiping pager whose pages come from a cursor of
 * tab rows that subclasses supply. onCreate sets the layout and connects the pager to the tab
 * strip. It then loads the cursor through updateTabs, restores the last selected tab from
 * preferences, and only then starts saving each new selection under a key built from feature type
 * and id. The adapter owns the cursor. It watches the cursor with a content observer that
 * re-queries on change, and closes it when the cursor is replaced or the screen is destroyed. An
 * empty cursor hides the strip and leaves one placeholder page showing a message.
 */
package com.zenmebex.android.activities;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.UI;

import java.util.Locale;

public abstract class TabBarActivity extends FeatureActivity {

    SectionsPagerAdapter sectionsPagerAdapter;
    /**
     * Kept so onDestroy can remove the same listener instance that onCreate added.
     */
    TabLayout.OnTabSelectedListener tabChangeListener;

    /**
     * These four fields are set by TabBarActivity$$ViewBinder's bind and set back to null by its
     * unbinder.
     */
    @BindView(R.id.container)        ViewPager         viewPager;
    @BindView(R.id.toolbar)          Toolbar           toolbar;
    @BindView(R.id.tabs)             TabLayout         tabLayout;
    @BindView(R.id.action_button)    FloatingActionButton actionButton;

    public TabBarActivity(@NonNull String featureType, boolean track) {
        super(featureType, track);
    }

    public TabBarActivity(long featureId, @NonNull String featureType, boolean track) {
        super(featureId, featureType, track);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the container, toolbar, tabs and action_button ids, since the
        // binder requires all four.
        setContentView(getContentViewId());

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        setupActionBar();

        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(sectionsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Tabs must exist before one can be selected; a saved position past the current tab count
        // makes getTabAt return null, which selectSavedTab ignores.
        updateTabs();
        selectSavedTab();

        // The listener is added after the saved tab is selected, so restoring the selection does
        // not write it back to preferences.
        tabChangeListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final PreferencesHelper preferences = getGDApplication().getPreferences();
                if (featureType != null) {
                    preferences.put(tabPositionIdentifier(), tab.getPosition());
                }
                preferences.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabChangeListener);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener and closing the cursor, which also unregisters the observer, keeps
        // later selection or data changes from calling into this activity.
        tabLayout.removeOnTabSelectedListener(tabChangeListener);
        sectionsPagerAdapter.closeCursor();
        super.onDestroy();
    }

    @Override
    protected void applyDesignCustomizations() {
        super.applyDesignCustomizations();
        ColorMap colors = getCurrentDesign().getColors();
        // The button background colour serves both the tab strip and the action button tint. The
        // button text colour serves the indicator and both the normal and selected tab text, so
        // tabs differ only by the indicator.
        tabLayout.setBackgroundColor(colors.getColor("button_bg"));

        int selectedTabTextColor = colors.getColor(ColorMap.TextColor.BUTTON);
        tabLayout.setSelectedTabIndicatorColor(selectedTabTextColor);
        tabLayout.setTabTextColors(selectedTabTextColor, selectedTabTextColor);

        actionButton.setBackgroundTintList(ColorStateList.valueOf(colors.getColor("button_bg")));
    }

    String tabPositionIdentifier() {
        // With featureType "event" and featureId 12, the key is "event-12-TabPosition". Locale.US
        // keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%s-%d-TabPosition", featureType, featureId);
    }

    protected void selectSavedTab() {
        final PreferencesHelper preferences = getGDApplication().getPreferences();
        int tabPosition = 0;
        if (featureType != null) {
            // This reads the position that onTabSelected last stored under the same key; with no
            // feature type, position 0 is used.
            tabPosition = preferences.getInt(tabPositionIdentifier());
        }
        TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
        if (tab != null) {
            tab.select();
        }
    }

    public Fragment getNullFragment() {
        NullTabFragment nullFragment = new NullTabFragment();
        // The bundle has capacity for its single argument, which NullTabFragment.onCreateView
        // reads back under the same "message" key.
        Bundle bundle = new Bundle(1);
        bundle.putString("message", getMessageForEmptyTabs());
        nullFragment.setArguments(bundle);
        return nullFragment;
    }

    protected String getMessageForEmptyTabs() {
        return getString(R.string.no_items);
    }

    /**
     * Builds the page for one tab row; the adapter passes the cursor already moved to that row.
     */
    abstract Fragment getTabFragment(String identifier, String label, Cursor cursor);

    /**
     * Must return a cursor with tab_identifier and tab_label columns, or null. The adapter takes
     * ownership and closes it.
     */
    abstract Cursor queryTabs();

    void updateTabs() {
        // swapCursor closes the previous cursor before storing this one, so each call replaces the
        // old cursor instead of adding to it.
        sectionsPagerAdapter.swapCursor(queryTabs());
    }

    int getContentViewId() {
        return R.layout.activity_tab_bar;
    }

    public static class NullTabFragment extends com.zenmebex.android.Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.null_tab_fragment, container, false);
            TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
            // The text comes from getNullFragment's "message" argument.
            emptyView.setText(getArguments().getString("message"));
            UI.setTextColor(getGatheringDesign().getColors(), emptyView, ColorMap.TextColor.BODY);
            return view;
        }
    }

    /**
     * Its page count is the number of cursor rows, or 1 for the placeholder when the cursor is
     * null or empty. getItem and getPageTitle both move the one shared cursor before reading from
     * it.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        @Nullable private Cursor cursor;

        ContentObserver contentObserver = new ContentObserver();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (cursor == null || cursor.getCount() == 0) {
                return getNullFragment();
            } else {
                cursor.moveToPosition(position);
                String identifier = cursor.getString(cursor.getColumnIndex("tab_identifier"));
                String label = cursor.getString(cursor.getColumnIndex("tab_label"));

                return getTabFragment(identifier, label, cursor);
            }
        }

        @Override
        public int getCount() {
            if (cursor == null || cursor.getCount() == 0) {
                return 1;
            } else {
                return cursor.getCount();
            }
        }

        @Override
        public int getItemPosition(Object item) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so no page built from a replaced cursor survives a swap.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (cursor == null || cursor.getCount() == 0) {
                // The placeholder page gets an empty tab title.
                return "";
            } else {
                cursor.moveToPosition(position);
                return cursor.getString(cursor.getColumnIndex("tab_label"));
            }
        }

        public void swapCursor(@Nullable Cursor cursor) {
            closeCursor();
            this.cursor = cursor;
            if (this.cursor != null) {
                this.cursor.registerContentObserver(contentObserver);
                // An empty cursor hides the strip, and a non-empty one shows it; a null cursor
                // leaves the visibility as it was.
                tabLayout.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
            }
            notifyDataSetChanged();
        }

        public void closeCursor() {
            // An already closed cursor is skipped. The field is cleared either way, so getCount
            // falls back to the single placeholder.
            if (cursor != null && !cursor.isClosed()) {
                cursor.unregisterContentObserver(contentObserver);
                cursor.close();
            }
            cursor = null;
        }
    }

    class ContentObserver extends android.database.ContentObserver {
        public ContentObserver() {
            // The Handler binds to the thread that builds the adapter, which is the activity's
            // onCreate thread, so onChange runs there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean changed) {
            // Each change re-queries and swaps in a fresh cursor, which unregisters and closes the
            // old one.
            updateTabs();
        }
    }
}
