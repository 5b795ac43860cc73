/*
 * Turns a mixed social feed record, a post or a photo, into content values for a provider URI
 * fixed when the mapping is constructed. The record's id is stored as entity_id instead of _id.
 * Comments are flattened into a comments column with the same pipe-delimited encoding as the other
 * mappings; this is the column SocialFeedListLoader reads and styles.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Author;
import com.zenmebex.android.data.configuration.Comment;
import com.zenmebex.android.data.configuration.Gathering;

import java.util.List;
import java.util.Map;

public class SocialFeedMapping extends SimpleMapping {
    /**
     * Supplied from outside, unlike the other mappings that derive their URI from the gathering.
     */
    private Uri contentUri;

    public SocialFeedMapping(Uri uri) {
        super(Record.class);

        contentUri = uri;
    }

    public static class Record implements IJsonRecord {
        String kind;
        Long id;
        String text;
        String title;
        String short_text;
        String original_image_url;
        Author author;
        Long owner_id;
        String owner_type;
        String created_at;
        List<Comment> comments;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // Sized for the thirteen columns this method can write.
            ContentValues values = new ContentValues(13);

            // Stored as entity_id rather than _id, which leaves the row id to the table; the
            // loader reads it as rowid.
            values.put("entity_id", id);
            values.put("kind", kind);
            values.put("text", text);
            values.put("title", title);
            values.put("short_text", short_text);
            values.put("original_image_url", original_image_url);

            values.put("owner_id", owner_id);
            values.put("owner_type", owner_type);

            values.put("created_at", created_at);

            // Absent author parts produce no entry, so those columns take whatever the insert
            // leaves them.
            if(author != null) {
                if(author.getName() != null)
                    values.put("author_name", author.getName());
                if(author.getLink() != null)
                    values.put("author_link", author.getLink());
                if(author.getPhoto() != null)
                    values.put("author_photo_url", author.getPhoto().getUrl());
            }

            // Here a null comments list is tolerated; both null and empty store an explicit null.
            if (comments != null && comments.size() > 0) {
                values.put("comments", buildComments(comments));
            } else {
                values.putNull("comments");
            }

            return values;
        }

        // Encodes each comment as id|author||text, with comments separated by |||
        public String buildComments(List<Comment> comments) {
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                builder.append(comment.getId());
                builder.append("|");

                if(comment.getAuthor() != null && comment.getAuthor().getName() != null) {
                    builder.append(comment.getAuthor().getName());
                    builder.append("||");
                }

                // Uses the short text. Example: (3, author C, "nice") then (4, author D, "") gives
                // "3|C||nice|||4|D||".
                if(!comment.getShortText().isEmpty()) {
                    builder.append(comment.getShortText());
                }

                // The separator goes only between comments, never after the last.
                if(i + 1 < comments.size())
                    builder.append("|||");
            }

            return builder.toString();
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            return null;
        }
    }

    /**
     * Returns the constructor's URI for every record type and gathering.
     */
    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return contentUri;
    }
}
