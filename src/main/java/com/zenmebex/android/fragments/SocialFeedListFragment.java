/*
 * Shows a mixed feed of posts and photos for one entity of a feature, loaded from
 * SocialFeedProvider newest first. Each row layout holds both a post and a photo sub-layout. The
 * custom bindView shows one of them based on the kind column, fills both from the same cursor row,
 * and then applies colour roles gathered in a per-row map. onActivityCreated starts the loader and
 * colours the list background. When the arguments name an entity and a feature, it also adds a
 * tinted header view and a SocialFeedHeaderFragment that receives the same arguments. Taps open
 * PostActivity or PhotoActivity depending on the kind.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.PhotoActivity;
import com.zenmebex.android.activities.PostActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.SocialFeedProvider;
import com.zenmebex.android.util.ApiCompatability;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Strings;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class SocialFeedListFragment extends SupportListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	SimpleCursorAdapter adapter;
	/**
	 * Set from the arguments in onCreateLoader and saved in onSaveInstanceState.
	 */
	long entityId;
	String featureId;

	public static final String ENTITY_ID = "entity_id";
	public static final String FEATURE_ID = "feature_id";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null feature id or an entity id of 0 or less is not restored, so the field keeps its
		// default.
		if (savedInstanceState != null 
				&& savedInstanceState.getString(FEATURE_ID) != null) {
			featureId = savedInstanceState.getString(FEATURE_ID);
		}
		
		if (savedInstanceState != null 
				&& savedInstanceState.getLong(ENTITY_ID) > 0) {
			entityId = savedInstanceState.getLong(ENTITY_ID);
		}

		// The empty mappings mean SimpleCursorAdapter binds nothing itself; all binding happens in
		// the overridden bindView.
		String[] fromColumns = new String[0];
		int[] toViews = new int[0];

		// Flag 0 registers no content observer, so new data reaches the list only when the loader
		// delivers a new cursor.
		adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.social_list_item, null, fromColumns, toViews, 0) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				// Each row holds both a post and a photo layout; show the one matching the kind.
				View postItem = view.findViewById(R.id.post_item);
				View photoItem = view.findViewById(R.id.photo_item);

				// A kind other than "post" or "photo" changes neither visibility, leaving whatever
				// the recycled view last had.
				if (cursor.getString(cursor.getColumnIndex("kind")).equals("post")) {
					postItem.setVisibility(View.VISIBLE);
					photoItem.setVisibility(View.GONE);
				} else if (cursor.getString(cursor.getColumnIndex("kind")).equals("photo")) {
					photoItem.setVisibility(View.VISIBLE);
					postItem.setVisibility(View.GONE);
				}

				// Built fresh for each row and applied in one UI.setTextColors call after all the
				// text is set.
				Map<Integer, ColorMap.TextColor> colorSchemes = new HashMap<Integer, ColorMap.TextColor>();
				
				ColorMap colors = getGatheringDesign().getColors();

				String photoTitle = cursor.getString(cursor.getColumnIndex("title"));
				String authorName = cursor.getString(cursor.getColumnIndex("author_name"));

				TextView postAuthorName = (TextView) view.findViewById(R.id.post_author_name);
				TextView photoAuthorName = (TextView) view.findViewById(R.id.photo_author_name);

				postAuthorName.setText(authorName);
				
				// Photo rows show the title in the author slot when there is one, falling back to
				// the author name.
				if (photoTitle != null) {
					photoAuthorName.setText(photoTitle);
				} else {
					photoAuthorName.setText(authorName);
				}
				
				// A non-null author_link gives both author names the ACTION colour; otherwise both
				// get SECONDARY.
				if (cursor.getString(cursor.getColumnIndex("author_link")) != null) {
					colorSchemes.put(R.id.post_author_name, ColorMap.TextColor.ACTION);
					colorSchemes.put(R.id.photo_author_name, ColorMap.TextColor.ACTION);
				} else {
					colorSchemes.put(R.id.post_author_name, ColorMap.TextColor.SECONDARY);
					colorSchemes.put(R.id.photo_author_name, ColorMap.TextColor.SECONDARY);
				}

				String authorPhotoUrl = cursor.getString(cursor.getColumnIndex("author_photo_url"));

				WebImageView postAuthorPhotoImage = (WebImageView) view.findViewById(R.id.post_author_photo);
				WebImageView photoAuthorPhotoImage = (WebImageView) view.findViewById(R.id.photo_author_photo);
				WebImageView photoAuthorPhotoPlaceholder = (WebImageView) view.findViewById(R.id.photo_author_placeholder);

				// mutate() keeps the colour filter from tinting other uses of this drawable
				// resource.
				Drawable placeholder = ApiCompatability.getDrawable(getActivity(), R.drawable.icon_avatar_placeholder, null).mutate();
				
				placeholder.setColorFilter(colors.getColor(ColorMap.TextColor.SECONDARY.colorName), PorterDuff.Mode.SRC_ATOP);

				if (authorPhotoUrl != null) {
					postAuthorPhotoImage.setImageURL(authorPhotoUrl, placeholder);
				} else {
					postAuthorPhotoImage.setImageDrawable(placeholder);
				}
				
				// The photo side shows the avatar only when there is a URL and no title. For
				// example, a titled photo hides the avatar even when an author photo URL exists.
				if (authorPhotoUrl != null && photoTitle == null) {
					photoAuthorPhotoPlaceholder.setVisibility(View.VISIBLE);
					photoAuthorPhotoImage.setImageURL(authorPhotoUrl);	
					photoAuthorPhotoImage.setVisibility(View.VISIBLE);
				} else {
					photoAuthorPhotoPlaceholder.setVisibility(View.GONE);
					photoAuthorPhotoImage.setVisibility(View.GONE);				
				}

				TextView postCreatedAt = (TextView) view.findViewById(R.id.post_created_at);
				TextView photoCreatedAt = (TextView) view.findViewById(R.id.photo_created_at);

				// Both sub-layouts get the same relative time, parsed from the server date format.
				String createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
				long createdAtMillis = DateFormats.getDateInMillis(createdAt, DateFormats.getServerFormat());
				String timeAgo = DateFormats.getTimeAgo(createdAtMillis);
								
				postCreatedAt.setText(timeAgo);
				photoCreatedAt.setText(timeAgo);

				colorSchemes.put(R.id.post_created_at, ColorMap.TextColor.TERTIARY);
				colorSchemes.put(R.id.photo_created_at, ColorMap.TextColor.TERTIARY);

				String imageUrl = cursor.getString(cursor.getColumnIndex("original_image_url"));

				WebImageView image = (WebImageView) view.findViewById(R.id.photo_image);

				// Visibility is set in both branches because rows are recycled and may have been
				// hidden for an earlier row.
				if (imageUrl != null) {
					image.setImageURL(imageUrl, null);
					image.setVisibility(View.VISIBLE);
				} else {
					image.setVisibility(View.GONE);
				}

				TextView photoTextView = (TextView) view.findViewById(R.id.photo_text);
				TextView postTextView = (TextView) view.findViewById(R.id.post_text);
				String shortText = cursor.getString(cursor.getColumnIndex("short_text"));

				// The same short text goes to both sub-layouts, and both are hidden together when
				// it is null.
				if (shortText != null) {
					postTextView.setText(shortText);
					photoTextView.setText(shortText);
					postTextView.setVisibility(View.VISIBLE);
					photoTextView.setVisibility(View.VISIBLE);
				} else {
					postTextView.setVisibility(View.GONE);
					photoTextView.setVisibility(View.GONE);
				}

				TextView postCommentsView = (TextView) view.findViewById(R.id.post_comments);
				TextView photoCommentsView = (TextView) view.findViewById(R.id.photo_comments);
				String commentsInfo = cursor.getString(cursor.getColumnIndex("comments"));

				// An empty string hides the comments, as null does.
				if (commentsInfo == null || commentsInfo.isEmpty()) {
					postCommentsView.setVisibility(View.GONE);
					photoCommentsView.setVisibility(View.GONE);
				} else {
					// No comment-count column is projected, so 0 is passed as the count.
					final SpannableString formattedComments = new Strings().buildSpannableComments(commentsInfo, 0, colors);
					postCommentsView.setText(formattedComments, TextView.BufferType.SPANNABLE);
					photoCommentsView.setText(formattedComments, TextView.BufferType.SPANNABLE);
					postCommentsView.setVisibility(View.VISIBLE);
					photoCommentsView.setVisibility(View.VISIBLE);
				}

				UI.setTextColors(colors, view, colorSchemes);
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = getArguments();
		
		// Started before setListAdapter below; the adapter has no cursor until onLoadFinished.
		getLoaderManager().initLoader(generateLoaderId(), args, this);
		
		int background = getGatheringDesign().getColors().getColor("bg");
		getListView().setBackgroundColor(background);
		
		if (args != null && args.containsKey(ENTITY_ID) && args.containsKey(FEATURE_ID)) {
			View headerView = getLayoutInflater(savedInstanceState).inflate(R.layout.social_feed_header_view, getListView(), false);
			
			// The header background is offset from the list background by 0.05, in a direction
			// chosen by whether the background is light.
			int bgOffset = UI.offsetColor(background, 0.05f, UI.isLightColor(background));
			
			headerView.setBackgroundColor(bgOffset);
			
			// The header is added before setListAdapter below, an order that older ListView
			// versions require.
			getListView().addHeaderView(headerView);
			
			SocialFeedHeaderFragment headerFragment = new SocialFeedHeaderFragment();
			headerFragment.setArguments(getArguments());
			// After recreation the fragment manager restores the existing header fragment, so
			// adding it again would create a duplicate.
			if (savedInstanceState == null) {
				getActivity().getSupportFragmentManager().beginTransaction().add(R.id.social_feed_header_fragment, headerFragment).commit();
			}
		
		}
		
		setListAdapter(adapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(FEATURE_ID, featureId);
		outState.putLong(ENTITY_ID, entityId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position includes the header row, for which getItemAtPosition returns null; that is
		// why the null check follows.
		Cursor cursor = (Cursor)getListView().getItemAtPosition(position);
		if (cursor == null) {
			return;
		}
		
		// entity_id is used rather than the row id. Ids of 0 or less, and kinds other than post or
		// photo, open nothing.
		long entityId = cursor.getLong(cursor.getColumnIndex("entity_id"));
		String kind = cursor.getString(cursor.getColumnIndex("kind"));
		
		if (kind.equals("post") && entityId > 0) {
			Intent intent = new Intent(getActivity(), PostActivity.class);	
			intent.putExtra("post_id", entityId);
			startActivity(intent);
		} else if (kind.equals("photo") && entityId > 0) {
			Intent intent = new Intent(getActivity(), PhotoActivity.class);	
			intent.putExtra("photo_id", entityId);
			startActivity(intent);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Without both keys no loader is created, and the feed stays empty.
		if (args == null || !args.containsKey(ENTITY_ID) || !args.containsKey(FEATURE_ID)) {
			return null;
		}
		
		// A single string that lists every column and aliases rowid as _id, the column the cursor
		// adapter requires.
		String [] projection = {
				"rowid AS _id, entity_id, kind, original_image_url, author_name, author_link, author_photo_url, title, short_text, created_at, comments"
		};
		
		featureId = args.getString(FEATURE_ID);
		entityId = args.getLong(ENTITY_ID);
		
		// The query is scoped by gathering, feature and entity, and rows are sorted newest
		// created_at first.
		Uri targetUri = SocialFeedProvider.getContentUri(getGathering().getId(), featureId, entityId);
		
		return new CursorLoader(getActivity(), targetUri, projection, null,
				null, "created_at DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears the adapter's cursor before the loader closes it.
		adapter.swapCursor(null);
	}
}
