/*
 * Lets the user pick taxonomy terms to filter a resource list, and carries that choice between the
 * calling screen and this one. The caller keeps a TermFilterDelegate, which starts this activity
 * with the current filter and resource type. From the caller's onActivityResult, the delegate
 * stores the returned filter and notifies each listener. This activity lists the resource type's
 * terms from the gathering database under taxonomy headings, ticks boxes from the incoming filter,
 * and returns the ticked terms as a map from taxonomy id to term ids. FilterMenuItemManager runs
 * the same query through a loader, only to show the filter menu item when at least one term
 * exists.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.GatheringDatabaseOpenHelper;
import com.zenmebex.android.util.CursorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TermFilterActivity extends Activity {
    /**
     * The delegate uses this request code to recognise its own result in onActivityResult.
     */
    static final int REQUEST_TERM_FILTER = 7301;
    static final String EXTRA_RESOURCE_TYPE = "resource_type";
    static final String EXTRA_FILTER = "filter";

    public interface ITermFilterListener {
        void onFilterChanged(Map<Long, List<Long>> newFilter);
    }

    public static class TermFilterDelegate {
        android.app.Activity activity;
        List<ITermFilterListener> listeners = new ArrayList<>();
        /**
         * Maps taxonomy id to the chosen term ids. HashMap and ArrayList are kept as concrete
         * types so the map can travel in an Intent as a Serializable and be cast back to the same
         * types.
         */
        HashMap<Long, ArrayList<Long>> filter = new HashMap<>();
        /**
         * True when the last returned filter has at least one taxonomy. It stays false until a
         * result arrives.
         */
        public boolean isFiltered = false;

        public TermFilterDelegate(android.app.Activity activity) {
            this.activity = activity;
        }

        public void addListener(ITermFilterListener listener) {
            listeners.add(listener);
        }

        public void startActivity(String resourceType) {
            Intent intent = new Intent(activity, TermFilterActivity.class);
            intent.putExtra(EXTRA_RESOURCE_TYPE, resourceType);
            // The current filter is passed along so the screen can pre-tick its boxes.
            intent.putExtra(EXTRA_FILTER, filter);
            activity.startActivityForResult(intent, REQUEST_TERM_FILTER);
        }

        @SuppressWarnings("unchecked")
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Other request codes and any result other than RESULT_OK leave the filter and
            // listeners untouched. Leaving the screen with back gives RESULT_CANCELED, so the old
            // filter stays.
            if (requestCode != REQUEST_TERM_FILTER || resultCode != RESULT_OK) return;
            // The extra is always set by onApplyFilter, but it may be an empty map.
            filter = (HashMap<Long, ArrayList<Long>>) data.getSerializableExtra(EXTRA_FILTER);
            isFiltered = !filter.isEmpty();
            // Listeners get a copy of the outer map, so they cannot add or remove taxonomies in
            // the delegate's filter. The inner term lists are still shared.
            Map<Long, List<Long>> newFilter = new HashMap<>(filter);
            for (ITermFilterListener listener : listeners) {
                listener.onFilterChanged(newFilter);
            }
        }
    }

    /**
     * Loader callbacks that show the filter menu item only when the resource type has terms. The
     * menu given to the constructor must contain action_term_filter, because Menu.findItem returns
     * null for a missing id.
     */
    public static class FilterMenuItemManager implements LoaderManager.LoaderCallbacks<Cursor> {
        android.app.Activity activity;
        Menu menu;
        long gatheringId;
        String resourceType;

        public FilterMenuItemManager(android.app.Activity activity, TermFilterDelegate delegate, Menu menu, long gatheringId, String resourceType) {
            this.activity = activity;
            this.menu = menu;
            this.gatheringId = gatheringId;
            this.resourceType = resourceType;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(activity) {
                @Override
                public Cursor loadInBackground() {
                    // Runs in loadInBackground, off the main thread, with the same query the
                    // filter screen uses. So the item shows exactly when the screen would list at
                    // least one term.
                    return queryTerms(getContext(), gatheringId, resourceType);
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            menu.findItem(R.id.action_term_filter).setVisible(cursor.getCount() > 0);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * Returns every term whose taxonomy belongs to the resource type, together with the taxonomy
     * name. Rows are sorted by taxonomy name, then taxonomy id, then term name. Sorting by id
     * after name keeps two taxonomies with the same name apart, so each taxonomy's terms come in
     * one unbroken run. The caller must close the cursor.
     */
    static Cursor queryTerms(android.content.Context context, long gatheringId, String resourceType) {
        return GatheringDatabaseOpenHelper.getDatabase(context, gatheringId).rawQuery(
            "SELECT terms._id, terms.taxonomy_id, terms.name, taxonomies.name AS taxonomy_name FROM terms"
                + " JOIN taxonomies ON taxonomies._id = terms.taxonomy_id WHERE taxonomies.resource_type = ?"
                + " ORDER BY taxonomies.name, terms.taxonomy_id, terms.name",
            new String[]{resourceType});
    }

    ViewGroup termsView;
    /**
     * Holds one box per listed term, in query order. onApplyFilter reads the checked states back
     * from here.
     */
    List<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_filter);
        termsView = (ViewGroup) findViewById(R.id.terms);
        // This is null when the caller sent no filter, and the tick test below allows for that.
        Map<Long, List<Long>> filter = (Map<Long, List<Long>>) getIntent().getSerializableExtra(EXTRA_FILTER);
        Cursor cursor = queryTerms(this, getActiveGathering().getId(), getIntent().getStringExtra(EXTRA_RESOURCE_TYPE));
        // -1 means no taxonomy seen yet, so the first row always gets a header. This assumes no
        // real taxonomy id is -1.
        long taxonomyId = -1;
        while (cursor.moveToNext()) {
            CursorHelper helper = new CursorHelper(cursor);
            // A header is added each time the taxonomy id differs from the previous row. This only
            // gives one header per taxonomy because the query keeps each taxonomy's terms
            // together.
            if (helper.getLong("taxonomy_id") != taxonomyId) {
                taxonomyId = helper.getLong("taxonomy_id");
                TextView header = new TextView(this);
                header.setTypeface(Typeface.DEFAULT_BOLD);
                header.setText(helper.getString("taxonomy_name"));
                termsView.addView(header);
            }
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(helper.getString("name"));
            // The tag stores the pair {taxonomy id, term id} so onApplyFilter can rebuild the map
            // without querying again.
            checkBox.setTag(new long[]{taxonomyId, helper.getLong("_id")});
            // A box is ticked only when the incoming filter lists this term under this taxonomy.
            // For example, the filter {3: [10, 12]} ticks terms 10 and 12 of taxonomy 3.
            checkBox.setChecked(filter != null && filter.containsKey(taxonomyId) && filter.get(taxonomyId).contains(helper.getLong("_id")));
            checkBoxes.add(checkBox);
            termsView.addView(checkBox);
        }
        // The query above runs synchronously on the main thread. The cursor can be closed once the
        // views are built, because each checkbox holds its own text and tag.
        cursor.close();
    }

    /**
     * Gathers the checked boxes into a map from taxonomy id to term ids. For example, ticked tags
     * {3,10}, {3,12} and {5,20} give {3: [10, 12], 5: [20]}. With nothing ticked the map is empty,
     * which the delegate treats as no filter.
     */
    public void onApplyFilter(View view) {
        HashMap<Long, ArrayList<Long>> filter = new HashMap<>();
        for (CheckBox checkBox : checkBoxes) {
            if (!checkBox.isChecked()) continue;
            long[] ids = (long[]) checkBox.getTag();
            // The first ticked term of a taxonomy creates that taxonomy's list.
            if (!filter.containsKey(ids[0])) filter.put(ids[0], new ArrayList<>());
            filter.get(ids[0]).add(ids[1]);
        }
        // The delegate casts this extra back to HashMap<Long, ArrayList<Long>>, which matches the
        // types built here.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILTER, filter));
        finish();
    }
}
