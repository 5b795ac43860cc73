/*
 * Binds the newest social feed rows, posts and photos mixed, into list items through a cursor
 * adapter whose bindView fills every field by hand. prepareQuery asks for at most eleven rows,
 * newest first. The adapter shows up to ten of them and turns the eleventh into a read-more entry.
 * Each item layout holds a post block, a photo block and a read-more block, and bindView picks
 * which one is visible. It then fills both the post and the photo views from the same row and
 * colours their text with the gathering's design colours.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.ColorMap.TextColor;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.ApiCompatability;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Strings;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialFeedListLoader extends SimpleCursorAdapterLoader {
    /**
     * Supplies the design colour map that bindView reads on every bind.
     */
    Gathering gathering;

    public SocialFeedListLoader(Context context, Gathering gathering, Uri uri) {
        super(context, R.layout.social_list_item, uri);
        this.gathering = gathering;
    }

    /**
     * Overwritten on each bind with the 1-based position of the row being bound, so it only
     * reflects the most recently bound row.
     */
    int cursorPosition;

    @Override
    protected SimpleCursorAdapter createAdapter(Context context, int layout) {
        // Empty from/to arrays mean the adapter maps no columns automatically, so all binding
        // happens in the bindView override below. The cursor starts as null.
        String[] from = {};
        int[] to = {};
        return new StaticHeaderListView.SimpleCursorAdapter(context, layout, null, from, to, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                View post = view.findViewById(R.id.post_item);
                View photo = view.findViewById(R.id.photo_item);
                View readMore = view.findViewById(R.id.read_more);

                // Example: with the query limit of 11 and a full result, getCount() is 11. Rows at
                // positions 0 to 9 become 1 to 10 and render normally. Position 10 becomes 11 and
                // renders as read-more. With exactly 10 rows, no read-more entry appears.
                cursorPosition = cursor.getPosition() + 1;

                // Past the first ten rows only the read-more entry is shown
                if (cursor.getCount() > 10 && cursorPosition > 10) {
                    // The remaining fields below are still filled for this row, but into blocks
                    // that stay hidden.
                    readMore.setVisibility(View.VISIBLE);
                    photo.setVisibility(View.GONE);
                    post.setVisibility(View.GONE);
                }

                else {
                    readMore.setVisibility(View.GONE);
                    // A kind other than post or photo matches neither branch, so the post and
                    // photo visibility keep whatever the reused view last had.
                    if (cursor.getString(cursor.getColumnIndex("kind")).equals("post")) {
                        post.setVisibility(View.VISIBLE);
                        photo.setVisibility(View.GONE);
                    }

                    else if (cursor.getString(cursor.getColumnIndex("kind")).equals("photo")) {
                        photo.setVisibility(View.VISIBLE);
                        post.setVisibility(View.GONE);
                    }
                }

                // Collects view id to colour role pairs while binding; they are all applied
                // together by UI.setTextColors at the end.
                Map<Integer, TextColor> textColors = new HashMap<Integer, TextColor>();
                ColorMap colorMap = gathering.getDesign().getColors();

                // A non-null title replaces the author name in the photo header and also
                // suppresses the photo author avatar further down.
                String photoTitle = cursor.getString(cursor.getColumnIndex("title"));

                String authorName = cursor.getString(cursor.getColumnIndex("author_name"));
                TextView postAuthorName = (TextView) view.findViewById(R.id.post_author_name);
                TextView photoAuthorName = (TextView) view.findViewById(R.id.photo_author_name);
                postAuthorName.setText(authorName);

                if (photoTitle != null) {
                    photoAuthorName.setText(photoTitle);
                }

                else {
                    photoAuthorName.setText(authorName);
                }

                // A row with an author link shows the name in the action colour; otherwise it uses
                // the secondary colour.
                if (cursor.getString(cursor.getColumnIndex("author_link")) != null) {
                    textColors.put(R.id.post_author_name, TextColor.ACTION);
                    textColors.put(R.id.photo_author_name, TextColor.ACTION);
                } else {
                    textColors.put(R.id.post_author_name, TextColor.SECONDARY);
                    textColors.put(R.id.photo_author_name, TextColor.SECONDARY);
                }

                String authorPhotoUrl = cursor.getString(cursor.getColumnIndex("author_photo_url"));
                WebImageView postAuthorPhoto = (WebImageView) view.findViewById(R.id.post_author_photo);
                WebImageView photoAuthorPhoto = (WebImageView) view.findViewById(R.id.photo_author_photo);
                WebImageView photoAuthorPlaceholder = (WebImageView) view.findViewById(R.id.photo_author_placeholder);

                // mutate() gives this drawable its own state, so the colour filter does not tint
                // other users of the same drawable resource.
                Drawable authorAvatarPlaceholder = ApiCompatability.getDrawable(context, R.drawable.icon_avatar_placeholder, null).mutate();
                authorAvatarPlaceholder.setColorFilter(colorMap.getColor(TextColor.SECONDARY.colorName), PorterDuff.Mode.SRC_ATOP);

                // The placeholder doubles as the fallback shown while the URL loads and as the
                // image when no URL exists.
                if (authorPhotoUrl != null)
                    postAuthorPhoto.setImageURL(authorPhotoUrl, authorAvatarPlaceholder);
                else
                    postAuthorPhoto.setImageDrawable(authorAvatarPlaceholder);

                // The photo author avatar and its placeholder appear only when there is an avatar
                // URL and no title.
                if (authorPhotoUrl != null && photoTitle == null) {
                    photoAuthorPlaceholder.setVisibility(View.VISIBLE);
                    photoAuthorPhoto.setImageURL(authorPhotoUrl);
                    photoAuthorPhoto.setVisibility(View.VISIBLE);
                } else {
                    photoAuthorPlaceholder.setVisibility(View.GONE);
                    photoAuthorPhoto.setVisibility(View.GONE);
                }

                TextView postCreatedAt = (TextView) view.findViewById(R.id.post_created_at);
                TextView photoCreatedAt = (TextView) view.findViewById(R.id.photo_created_at);
                // Parses created_at with the server date format, then turns it into a relative
                // "time ago" text shared by both blocks.
                String time = DateFormats.getTimeAgo(DateFormats.getDateInMillis(cursor.getString(cursor.getColumnIndex("created_at")), DateFormats.getServerFormat()));
                postCreatedAt.setText(time);
                photoCreatedAt.setText(time);
                textColors.put(R.id.post_created_at, TextColor.TERTIARY);
                textColors.put(R.id.photo_created_at, TextColor.TERTIARY);

                WebImageView image = (WebImageView) view.findViewById(R.id.photo_image);
                String originalUrl = cursor.getString(cursor.getColumnIndex("original_image_url"));

                // Without an original image URL the photo image view is hidden rather than left
                // showing a previous row's picture.
                if (originalUrl != null) {
                    image.setImageURL(originalUrl, null);
                    image.setVisibility(View.VISIBLE);
                } else {
                    image.setVisibility(View.GONE);
                }

                TextView photoText = (TextView) view.findViewById(R.id.photo_text);
                TextView postTextView = (TextView) view.findViewById(R.id.post_text);
                // Absent short text hides both text views instead of leaving stale text from a
                // reused view.
                String text = cursor.getString(cursor.getColumnIndex("short_text"));
                if (text != null) {
                    postTextView.setText(text);
                    photoText.setText(text);
                    postTextView.setVisibility(View.VISIBLE);
                    photoText.setVisibility(View.VISIBLE);
                } else {
                    postTextView.setVisibility(View.GONE);
                    photoText.setVisibility(View.GONE);
                }

                TextView postCommentsView = (TextView) view.findViewById(R.id.post_comments);
                TextView photoCommentsView = (TextView) view.findViewById(R.id.photo_comments);
                String comments = cursor.getString(cursor.getColumnIndex("comments"));
                // Null and empty strings both hide the comment views; otherwise the encoded
                // comments string is turned into styled text starting at offset 0.
                if (comments != null && !comments.isEmpty()) {
                    SpannableString spannableComments = new Strings().buildSpannableComments(comments, 0, colorMap);
                    postCommentsView.setText(spannableComments, TextView.BufferType.SPANNABLE);
                    photoCommentsView.setText(spannableComments, TextView.BufferType.SPANNABLE);

                    postCommentsView.setVisibility(View.VISIBLE);
                    photoCommentsView.setVisibility(View.VISIBLE);
                } else {
                    postCommentsView.setVisibility(View.GONE);
                    photoCommentsView.setVisibility(View.GONE);
                }

                // Applied last so that every colour role collected above takes effect in one pass.
                UI.setTextColors(gathering.getDesign().getColors(), view,  textColors);
            }
        };
    }

    /**
     * No view binder is needed, because bindView sets every view itself.
     */
    @Override
    protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        return null;
    }

    @Override
    protected void prepareQuery(Bundle args, List<String> projection, List<String> selection, List<String> selectionArgs, List<String> sortOrder) {
        // The whole projection is one string; rowid is aliased to _id because cursor adapters
        // require an _id column.
        projection.add("rowid AS _id, entity_id, kind, original_image_url, author_name, author_link, author_photo_url, title, short_text, created_at, comments");
        // LIMIT is appended after the ORDER BY clause. Eleven rows fetch the ten shown plus one
        // extra, which tells bindView that more items exist.
        sortOrder.add("created_at DESC LIMIT 11");
    }

    /**
     * Only delegates to the base loader's handling.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
    }
}
