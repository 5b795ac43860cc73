/*
 * Base for list screens fed by one cursor loader, where a subclass supplies the loader, the
 * adapter and the row-click intent. onCreate builds and installs the adapter. onActivityCreated
 * starts the loader under a freshly generated id, and the loader callbacks swap the adapter's
 * cursor. A row click starts the subclass intent, built from that row's id.
 */
package com.zenmebex.android.fragments;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.ListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;

public abstract class BasicListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {	
	ColoredCursorAdapter adapter; 

	public abstract Loader<Cursor> onCreateLoader(int id, Bundle args);
	public abstract ColoredCursorAdapter createListAdapter();
	public abstract Intent getListItemClickIntent(long id);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter must exist before the loader starts in onActivityCreated, because the
		// callbacks below dereference it.
		adapter = createListAdapter();
		setListAdapter(adapter);
	}

	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);		
		getLoaderManager().initLoader(generateLoaderId(), null, this);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {		
		startActivity(getListItemClickIntent(id));
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {        
		adapter.swapCursor(cursor);
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		// On reset the adapter drops its reference to the old cursor.
		adapter.swapCursor(null);        
	}
}
