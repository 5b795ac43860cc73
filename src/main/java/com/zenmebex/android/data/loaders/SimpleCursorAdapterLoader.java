/*
 * Base loader callbacks that build a CursorLoader from query parts supplied by a subclass and feed
 * the resulting cursor into a SimpleCursorAdapter. The constructor creates the adapter and its
 * view binder through abstract hooks. onCreateLoader asks prepareQuery to fill lists, then joins
 * them into the query. Load and reset callbacks swap the adapter's cursor.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleCursorAdapterLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    protected final Context context;
    protected final Uri uri;
    private final SimpleCursorAdapter adapter;

    public SimpleCursorAdapterLoader(Context context, int layout, Uri uri) {
        this.context = context;
        this.uri = uri;
        // Called from the constructor, so subclass overrides of these hooks run before the
        // subclass's own fields are initialized and must rely only on their arguments.
        adapter = createAdapter(context, layout);
        adapter.setViewBinder(createViewBinder());
    }

    protected abstract SimpleCursorAdapter createAdapter(Context context, int layout);

    protected abstract SimpleCursorAdapter.ViewBinder createViewBinder();

    /**
     * Subclasses append to the given lists. Selection parts are joined with AND and sort parts
     * with commas, and the args must line up in order with the ? placeholders.
     */
    protected abstract void prepareQuery(Bundle args, List<String> projection, List<String> selection,
                                         List<String> selectionArgs, List<String> sortOrder);

    public SimpleCursorAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        List<String> projection = new ArrayList<>();
        List<String> selection = new ArrayList<>();
        List<String> selectionArgs = new ArrayList<>();
        List<String> sortOrder = new ArrayList<>();
        prepareQuery(args, projection, selection, selectionArgs, sortOrder);
        // Empty selection or sort lists become null, so no filter or order is passed; e.g.
        // selection [a = ?, b = ?] becomes "a = ? AND b = ?". An empty projection list becomes an
        // empty array rather than null.
        return new CursorLoader(context, uri, projection.toArray(new String[0]),
                selection.isEmpty() ? null : TextUtils.join(" AND ", selection),
                selectionArgs.toArray(new String[0]),
                sortOrder.isEmpty() ? null : TextUtils.join(", ", sortOrder));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open, because the loader owns and closes it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor, so the adapter never
        // reads a closed cursor.
        adapter.swapCursor(null);
    }
}
