/*
 * Lists a gathering's site maps by name, loaded from SiteMapProvider, and opens SiteMapActivity
 * for the tapped row with its id as "site_map_id". onCreate builds the adapter with no cursor and
 * a single name-to-view mapping coloured PRIMARY. onActivityCreated starts the loader, and its
 * callbacks swap the loaded cursor in and out of the adapter.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.SiteMapActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.SiteMapProvider;

import java.util.HashMap;
import java.util.Map;

public class SiteMapListFragment extends SupportListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	SimpleCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] fromColumns = { "name" };
		int[] toViews = { R.id.site_map_list_name };

    Map<Integer, ColorMap.TextColor> colorSchemes = new HashMap<Integer, ColorMap.TextColor>();
    colorSchemes.put(R.id.site_map_list_name, ColorMap.TextColor.PRIMARY);

		// The application context is passed here, not the activity; the cursor stays null until
		// onLoadFinished.
		adapter = new ColoredCursorAdapter(
        getGatheringDesign().getColors(),
        colorSchemes,
        getActivity().getApplicationContext(),
        R.layout.site_map_list_item,
        null,
        fromColumns,
        toViews);

		setListAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(generateLoaderId(), null, this);
	}

  @Override public void onListItemClick(ListView l, View v, int position, long id) {
	  Intent intent = new Intent(getActivity(), SiteMapActivity.class);
		intent.putExtra("site_map_id", id);
		startActivity(intent);
	}

	@Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// _id must be in the projection because the cursor adapter reads row ids from it, and
		// onListItemClick receives that id. No sort order is given, so rows come in the provider's
		// default order.
		String[] projection = { "_id", "name" };
		Uri targetUri = SiteMapProvider.getContentUri(getGathering().getId());
		return new CursorLoader(getActivity(), targetUri, projection, null, null, null);
	}

	@Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	  adapter.swapCursor(data);
	}

	@Override public void onLoaderReset(Loader<Cursor> loader) {
	  // Passing null drops the adapter's hold on the cursor when the loader resets.
	  adapter.swapCursor(null);
	}
}
