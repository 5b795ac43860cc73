/*
 * Shows a gathering's posts as a list, newest `_id` first, backed by a cursor from PostProvider.
 * onCreate builds a ColoredCursorAdapter that maps five columns to row views and assigns per-view
 * colour roles. A ViewBinder on that adapter takes over how the author name, author photo, date
 * and comments are drawn. onActivityCreated starts the loader, and its callbacks swap each loaded
 * cursor into the adapter, so the list stays empty until onLoadFinished runs. Tapping a row opens
 * PostActivity with the row id as "post_id".
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.PostActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.PostProvider;
import com.zenmebex.android.util.ApiCompatability;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Strings;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class PostListFragment extends SupportListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * onCreate builds this adapter and the loader callbacks swap its cursor.
	 */
	SimpleCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// fromColumns and toViews pair up by position, so author_name fills post_author_name and
		// so on; both arrays must keep the same order and length.
		String[] fromColumns = {
				"author_name", 
				"author_photo_url",
				"short_text", 
				"created_at", 
				"recent_comments" };

		int[] toViews = { 
				R.id.post_author_name, 
				R.id.post_author_photo,
				R.id.post_text, 
				R.id.post_created_at, 
				R.id.post_comments };

		// Colour roles keyed by view id; the photo and comments views get no role from this map.
		Map<Integer, ColorMap.TextColor> colorSchemes = new HashMap<Integer, ColorMap.TextColor>();
		colorSchemes.put(R.id.post_text, ColorMap.TextColor.PRIMARY);
		colorSchemes.put(R.id.post_author_name, ColorMap.TextColor.SECONDARY);
		colorSchemes.put(R.id.post_created_at, ColorMap.TextColor.TERTIARY);

		// The cursor argument is null here; rows arrive later through swapCursor in
		// onLoadFinished.
		adapter = new ColoredCursorAdapter( getGatheringDesign()
				.getColors(), colorSchemes, getActivity(),
				R.layout.post_list_item, null, fromColumns, toViews);

		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Colours are fetched again on every bind rather than cached.
				ColorMap colors = getGatheringDesign().getColors();
				if (view.getId() == R.id.post_author_name) {
					// A non-null author_link switches the name to the ACTION colour; otherwise the
					// call is skipped and the view keeps whatever colour it already has.
					if (cursor.getString(cursor.getColumnIndex("author_link")) != null) {
						UI.setTextColor(colors, (TextView)view, ColorMap.TextColor.ACTION);
					}
					String authorName = cursor.getString(cursor.getColumnIndex("author_name"));
					((TextView)view).setText(authorName);
					return true;
				} else if (view.getId() == R.id.post_author_photo) {
					
					// Only the author_photo_url column is handled; any other column bound to this
					// view falls through to return false.
					if (cursor.getColumnName(columnIndex).equals("author_photo_url")) {
						String authorPhotoUrl = cursor.getString(columnIndex);
						
						// mutate() gives this drawable its own state, so the colour filter below
						// does not tint other users of the same resource.
						Drawable placeholder = ApiCompatability.getDrawable(getActivity(), R.drawable.icon_avatar_placeholder, null).mutate();
						
						// SRC_ATOP tints only the opaque pixels of the placeholder, using the
						// SECONDARY colour.
						placeholder.setColorFilter(colors.getColor(ColorMap.TextColor.SECONDARY.colorName), PorterDuff.Mode.SRC_ATOP);
						
						// With a URL, the placeholder is handed to setImageURL; without one, the
						// placeholder itself is shown.
						if (authorPhotoUrl != null) {
							((WebImageView)view).setImageURL(authorPhotoUrl, placeholder);
						} else {
							((ImageView)view).setImageDrawable(placeholder);							
						}
						
						return true;
					}
				} else if (view.getId() == R.id.post_created_at) {
					String createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
					// created_at is parsed with the server date format into milliseconds, then
					// turned into relative "time ago" text.
					long createdAtMillis = DateFormats.getDateInMillis(createdAt, DateFormats.getServerFormat());
					String timeAgo = DateFormats.getTimeAgo(createdAtMillis);
					((TextView)view).setText(timeAgo);
					return true;
				} else if (view.getId() == R.id.post_comments) {
					String commentsInfo = cursor.getString(cursor.getColumnIndex("recent_comments"));
					// comment_count is not in fromColumns, but the "*" projection in
					// onCreateLoader still returns it.
					Integer commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
					// Either a missing summary or a count of zero or less hides the view, so a
					// count of 0 hides it even when text exists.
					if (commentsInfo == null || commentCount <= 0) {
						view.setVisibility(View.GONE);
						return true;
					}
					final SpannableString formattedComments = new Strings().buildSpannableComments(commentsInfo, commentCount, colors);
					((TextView)view).setText(formattedComments, TextView.BufferType.SPANNABLE);
					// Rows are recycled, so a view hidden for an earlier row must be made visible
					// again here.
					view.setVisibility(View.VISIBLE);
					return true;

				}
				
				// Returning false lets SimpleCursorAdapter bind the view with its default
				// handling.
				return false;
			}
		});
		
		setListAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(generateLoaderId(), null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), PostActivity.class);	
		// id is the row's _id, which the cursor adapter supplies to the click callback.
		intent.putExtra("post_id", id);
		startActivity(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Scoped to the current gathering; "*" includes the _id column the cursor adapter needs,
		// and rows are sorted by _id descending.
		Uri targetUri = PostProvider.getContentUri(getGathering().getId());

		return new CursorLoader(getActivity(), targetUri, new String[]{"*"}, null,
				null, "_id DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is about to release.
		adapter.swapCursor(null);
	}
}
