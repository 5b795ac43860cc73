/*
 * Lists the gathering's photos, newest first. A CursorLoader queries every column from the photo
 * provider, sorted by _id descending, and swaps the cursor into a ColoredCursorAdapter that
 * onCreate built with no cursor. A custom ViewBinder applies per-view formatting and visibility
 * rules to each row, and tapping a row opens PhotoActivity for that row's id. onCreate builds the
 * adapter before onActivityCreated starts the loader, so onLoadFinished always has an adapter to
 * swap into.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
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
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.PhotoProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Strings;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class PhotoListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // from and to are parallel arrays: column from[i] is bound into view to[i].
        // author_photo_url appears twice so that both the placeholder and the photo view receive a
        // binder call with that column.
        String[] from = new String[]{
                "author_name",
                "author_photo_url",
                "author_photo_url",
                "short_text",
                "small_image_url",
                "video_url",
                "created_at",
                "recent_comments",
        };
        int[] to = new int[]{
                R.id.photo_author_name,
                R.id.photo_author_placeholder,
                R.id.photo_author_photo,
                R.id.photo_text,
                R.id.photo_image,
                R.id.play_view,
                R.id.photo_created_at,
                R.id.photo_comments,
        };
        // Only these three views get theme text colors from the adapter; the binder sets others,
        // such as the author name's action color, itself.
        Map<Integer, ColorMap.TextColor> colorMapping = new HashMap<>();
        colorMapping.put(R.id.photo_text, ColorMap.TextColor.PRIMARY);
        colorMapping.put(R.id.photo_author_name, ColorMap.TextColor.SECONDARY);
        colorMapping.put(R.id.photo_created_at, ColorMap.TextColor.TERTIARY);
        adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(),
                colorMapping, getActivity(), R.layout.photo_list_item, null, from, to);

        // Returning true tells SimpleCursorAdapter the view is handled; returning false lets its
        // default binding set the value.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                final ColorMap colors = getGatheringDesign().getColors();
                // The author link, title and comment_count columns are not in the from list; they
                // are readable here only because the loader projects every column.
                if (view.getId() == R.id.photo_author_name) {
                    String profileLink = cursor.getString(cursor.getColumnIndex("author_link"));

                    // A linked author's name gets the action color to show it leads somewhere.
                    if (profileLink != null) {
                        UI.setTextColor(colors, (TextView) view, ColorMap.TextColor.ACTION);
                    }

                    TextView authorNameView = (TextView) view;
                    authorNameView.setText(cursor.getString(cursor.getColumnIndex("author_name")));

                    // A non-null title replaces the author name that was set just above.
                    String photoTitle = cursor.getString(cursor.getColumnIndex("title"));
                    if (photoTitle != null) {
                        authorNameView.setText(cursor.getString(cursor.getColumnIndex("title")));
                    }

                    return true;
                }

                if (view.getId() == R.id.photo_author_placeholder) {
                    // The column-name check makes the binder act only on the call for its own
                    // column; the placeholder follows the same rule as the header screen: shown
                    // only with a photo URL and no title.
                    if (cursor.getColumnName(columnIndex).equals("author_photo_url")) {
                        String photoAuthorPhotoUrl = cursor.getString(columnIndex);
                        String photoTitle = cursor.getString(cursor.getColumnIndex("title"));

                        if (photoAuthorPhotoUrl != null && photoTitle == null) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }

                        return true;
                    }
                }

                if (view.getId() == R.id.photo_author_photo) {
                    if (cursor.getColumnName(columnIndex).equals("author_photo_url")) {
                        String photoAuthorPhotoUrl = cursor.getString(columnIndex);
                        String photoTitle = cursor.getString(cursor.getColumnIndex("title"));

                        // The photo is loaded only when it will be visible, that is, when a URL
                        // exists and the item has no title.
                        if (photoAuthorPhotoUrl != null && photoTitle == null) {
                            WebImageView photoAuthorProfilePicView = (WebImageView) view;
                            photoAuthorProfilePicView.setImageURL(photoAuthorPhotoUrl, null);
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }

                        return true;
                    }
                }

                if (view.getId() == R.id.photo_created_at) {
                    String photoCreatedAtString = cursor
                            .getString(cursor.getColumnIndex("created_at"));
                    // created_at is parsed with the server date format, then shown as relative
                    // "time ago" text.
                    String photoCreatedAt = DateFormats.getTimeAgo(
                            DateFormats.getDateInMillis(photoCreatedAtString, DateFormats.getServerFormat()));

                    ((TextView) view).setText(photoCreatedAt);
                    return true;
                }

                if (view.getId() == R.id.photo_image) {
                    if (cursor.getColumnName(columnIndex).equals("small_image_url")) {
                        String photoImgUrl = cursor.getString(columnIndex);
                        WebImageView photoSmallImageView = (WebImageView) view;
                        // a row without an image is cleared, so a recycled row shows no earlier photo
                        photoSmallImageView.setImageURL(photoImgUrl, null);
                        return true;
                    }
                }

                // The play icon appears only for rows that have a video URL.
                if (view.getId() == R.id.play_view) {
                    if (cursor.getColumnName(columnIndex).equals("video_url")) {
                        String videoUrl = cursor.getString(cursor.getColumnIndex("video_url"));
                        if (videoUrl != null) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                        return true;
                    }
                }

                if (view.getId() == R.id.photo_text) {
                    if (cursor.getColumnName(columnIndex).equals("short_text")) {
                        String photoText = cursor.getString(columnIndex);
                        // Rows without short text hide the text view entirely.
                        if (photoText != null) {
                            ((TextView) view).setText(photoText);
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }

                        return true;
                    }
                }

                if (view.getId() == R.id.photo_comments) {
                    String recentComments = cursor
                            .getString(cursor.getColumnIndex("recent_comments"));
                    Integer commentCount = cursor
                            .getInt(cursor.getColumnIndex("comment_count"));

                    // The comment block appears only when there is recent comment text and the
                    // count is positive; Strings builds the styled text from both, using the theme
                    // colors.
                    if (recentComments != null && commentCount > 0) {
                        SpannableString spannableCommentText = new Strings().buildSpannableComments(recentComments,
                                commentCount, colors);

                        ((TextView) view).setText(spannableCommentText, TextView.BufferType.SPANNABLE);
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                    return true;
                }

                // Views not matched above fall through to the default binding.
                return false;
            }
        });

        setListAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No args are needed, because onCreateLoader builds its query from the gathering alone.
        getLoaderManager().initLoader(generateLoaderId(), null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), PhotoActivity.class);
        // CursorAdapter reports the _id column as the item id, so this is the clicked photo's row
        // id.
        intent.putExtra("photo_id", id);
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The "*" projection brings every column, which the binder relies on; the "_id DESC" sort
        // puts the newest rows first.
        return new CursorLoader(getActivity(), PhotoProvider.getContentUri(getGathering().getId()), new String[]{"*"}, null, null, "_id DESC");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Swapping in null drops the adapter's reference to the cursor before the loader closes
        // it.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader manages the cursor's lifetime.
        adapter.swapCursor(data);
    }
}
