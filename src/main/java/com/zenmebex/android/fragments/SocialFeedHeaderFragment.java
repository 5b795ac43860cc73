/*
 * Shows the name and image of one member, attendee or speaker above a social feed. The arguments
 * entity_id and feature_id choose which provider to query. Each projection aliases that provider's
 * own columns to profile_name and profile_image_url, so onLoadFinished reads a single shape. The
 * loaded name also becomes the activity title. entityId and featureId are saved to and restored
 * from instance state, but onCreateLoader overwrites them from the arguments.
 */
package com.zenmebex.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

public class SocialFeedHeaderFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Filled from the arguments in onCreateLoader and written out in onSaveInstanceState.
	 */
	long entityId;
	String featureId;
	String profileName;
	String profileImageUrl;

	TextView profileNameView;
	WebImageView profileImageView;
	
	public static final String ENTITY_ID = "entity_id";
	public static final String FEATURE_ID = "feature_id";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A saved id of 0 or less, or a null feature id, leaves the matching field untouched.
		if (savedInstanceState != null) {
			if (savedInstanceState.getLong(ENTITY_ID) > 0) {
				entityId = savedInstanceState.getLong(ENTITY_ID);
			}
			
			if (savedInstanceState.getString(FEATURE_ID) != null) {
				featureId = savedInstanceState.getString(FEATURE_ID);
			}
		}
		
		View v = inflater.inflate(R.layout.social_feed_header_fragment, container, false);

		profileNameView = (TextView) v.findViewById(R.id.profile_name);
	
		profileImageView = (WebImageView) v.findViewById(R.id.profile_image);
		
		return v;
	}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// The fragment arguments are passed unchanged to the loader as its args bundle.
			getLoaderManager().initLoader(generateLoaderId(), getArguments(), this);
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			outState.putLong(ENTITY_ID, entityId);
			outState.putString(FEATURE_ID, featureId);
			super.onSaveInstanceState(outState);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Without both keys no loader is created, so no query runs and the header views stay
			// blank.
			if (args == null || !args.containsKey(ENTITY_ID) || !args.containsKey(FEATURE_ID)) {
				return null;
			}
			
			entityId = args.getLong(ENTITY_ID);
			featureId = args.getString(FEATURE_ID);
			
			if (featureId == null) {
				return null;
			}
			
			// This is a string switch; any feature id other than the three cases falls through to
			// return null. For example, "speakers" queries SpeakerProvider and aliases photo_url
			// as profile_image_url.
			switch (featureId) {
			case "members":
				String[] memberProjection = {
						"_id", 
						"full_name AS profile_name", 
						"image_url AS profile_image_url"
				};
				
				return new CursorLoader(getActivity(), 
						MemberProvider.getContentUri(getActiveGathering().getId(), entityId),
						memberProjection, null, null, null);
			case "attendees":
				String[] attendeeProjection = {
						"_id", 
						"full_name AS profile_name", 
						"avatar_image_url AS profile_image_url"
				};
				return new CursorLoader(getActivity(), 
						AttendeeProvider.getContentUri(getActiveGathering().getId(), entityId),
						attendeeProjection, null, null, null);
			case "speakers":
				String[] speakerProjection = {
						"_id", 
						"full_name AS profile_name", 
						"photo_url AS profile_image_url"
				};
				
				return new CursorLoader(getActivity(), SpeakerProvider.getContentUri(getActiveGathering().getId(), entityId),
						speakerProjection, null, null, null);
			}
			
			return null;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Only the first row is read; an empty cursor leaves the views and the title
			// unchanged.
			if (data.moveToFirst()) {
				ColorMap colors = getGatheringDesign().getColors();

				CursorHelper cursor = new CursorHelper(data);

				profileName = cursor.getString("profile_name");
				profileImageUrl = cursor.getString("profile_image_url");

				getActivity().setTitle(profileName);
				
				profileNameView.setText(profileName);
				UI.setTextColor(colors, profileNameView, ColorMap.TextColor.SECONDARY);
				
				// A null or empty URL hides the image view instead of loading anything.
				if (TextUtils.isEmpty(profileImageUrl)) {
					profileImageView.setVisibility(View.GONE);
				} else {
					profileImageView.setImageURL(profileImageUrl, null);
				}
			}
		}

		/**
		 * Nothing is cleared here because only strings copied out of the cursor are kept.
		 */
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
}
