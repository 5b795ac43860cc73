/*
 * Shows the detail header for one post. A CursorLoader reads a single row from the post provider,
 * using the entity id passed in the arguments. onLoadFinished fills the text, author name,
 * formatted date and a tinted avatar, or starts a server fetch of posts when the row is missing.
 * The entity id is restored from saved state and written back in onSaveInstanceState, but the
 * query itself reads the id from the arguments.
 */
package com.zenmebex.android.fragments;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.data.providers.PostProvider;
import com.zenmebex.android.util.ApiCompatability;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

public class PostHeaderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Key used both in the arguments bundle and in the saved instance state.
     */
    public static final String ENTITY_ID = "entity_id";
    long entityId;

    TextView postTextView;
    TextView authorNameView;
    TextView postCreatedAtView;
    WebImageView authorPhotoImageView;

    /**
     * These fields hold the raw values from the last loaded row.
     */
    String postText;
    String authorName;
    String authorPhotoUrl;
    String postCreatedAt;

    public PostHeaderFragment()  {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLong returns 0 for a missing key, so only a positive saved id is restored.
        if (savedInstanceState != null && savedInstanceState.getLong(ENTITY_ID) > 0) {
            this.entityId = savedInstanceState.getLong(ENTITY_ID);
        }

        View view = inflater.inflate(R.layout.post_header_fragment, container, false);

        postTextView = (TextView) view.findViewById(R.id.post_text);
        authorNameView = (TextView) view.findViewById(R.id.post_author_name);
        postCreatedAtView = (TextView) view.findViewById(R.id.post_created_at);
        authorPhotoImageView = (WebImageView) view.findViewById(R.id.post_author_photo);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getLoaderManager().initLoader(generateLoaderId(), getArguments(), this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        outstate.putLong(ENTITY_ID, entityId);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Without an entity id in the args, the method returns null and no query is built.
        if (args != null && args.containsKey(ENTITY_ID)) {
            entityId = args.getLong(ENTITY_ID);
            String[] projection = new String[]{
                    "_id",
                    "text",
                    "created_at",
                    "author_name",
                    "author_link",
                    "author_photo_url",
            };
            return new CursorLoader(getActivity(), PostProvider.getContentUri(getActiveGathering().getId(), entityId), projection, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final String authorLink;
        // An empty cursor means the post is not stored locally, so the else branch fetches posts
        // from the server.
        if (cursor.moveToFirst()) {
            CursorHelper helper = new CursorHelper(cursor);
            postText = helper.getString("text");
            authorName = helper.getString("author_name");
            postCreatedAt = helper.getString("created_at");
            authorPhotoUrl = helper.getString("author_photo_url");
            authorLink = helper.getString("author_link");

            getActivity().setTitle(postText);

            ColorMap colors = getGatheringDesign().getColors();
            // The formatter uses the gathering's time zone, so the displayed time is local to the
            // event.
            ServerDateTimeFormatter dateFormatter = new ServerDateTimeFormatter(getActiveGathering()
                    .getTimeZone());

            UI.setTextColor(colors, postTextView, ColorMap.TextColor.PRIMARY);
            postTextView.setText(postText);

            // A linked author's name gets the action color; otherwise it gets the secondary color.
            if (authorLink != null) {
                UI.setTextColor(colors, authorNameView, ColorMap.TextColor.ACTION);
            } else {
                UI.setTextColor(colors, authorNameView, ColorMap.TextColor.SECONDARY);
            }

            authorNameView.setText(authorName);

            UI.setTextColor(colors, postCreatedAtView, ColorMap.TextColor.TERTIARY);
            // This local shadows the field: the field keeps the raw server string, while the local
            // holds the text formatted with the resource pattern.
            String postCreatedAt = dateFormatter.format(this.postCreatedAt, getResources().getString(R.string.month_day_year_hour_minute));
            postCreatedAtView.setText(postCreatedAt);

            // mutate gives this drawable its own state, so the color filter does not tint other
            // users of the same resource.
            Drawable drawable = ApiCompatability.getDrawable(getActivity(), R.drawable.icon_avatar_placeholder, null).mutate();
            drawable.setColorFilter(colors.getColor(ColorMap.TextColor.SECONDARY.colorName), PorterDuff.Mode.SRC_ATOP);
            // An empty or null URL shows the tinted placeholder directly; otherwise the
            // placeholder is passed to setImageURL along with the URL.
            if (TextUtils.isEmpty(authorPhotoUrl)) {
                authorPhotoImageView.setImageDrawable(drawable);
            } else {
                authorPhotoImageView.setImageURL(authorPhotoUrl, drawable);
            }
        } else {
            FetchResource resource = new FetchResource((Activity) getActivity(), "posts");
            resource.new FetchPosts().execute();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
