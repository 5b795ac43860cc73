/*
 * Turns a post record parsed from JSON into content values for the gathering's post provider. It
 * writes the text fields, author details when present, and a recent_comments string built from the
 * comments list.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Author;
import com.zenmebex.android.data.configuration.Comment;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.PostProvider;

import java.util.List;
import java.util.Map;

public class PostMapping extends SimpleMapping {
    public PostMapping() {
        super(Record.class);
    }

    public static class Record implements IJsonRecord {
        String short_text;
        String text;
        Author author;
        String created_at;
        Long id;
        List<Comment> comments;
        Integer comment_count;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // The capacity is an initial size hint only.
            ContentValues values = new ContentValues(10);

            values.put("_id", id);
            values.put("text", text);
            values.put("short_text", short_text);
            values.put("created_at", created_at);
            values.put("comment_count", comment_count);

            // Author name, link and photo URL are each stored only when non-null, so absent parts
            // produce no column entry.
            if (author != null) {
                if (author.getName() != null) {
                    values.put("author_name", author.getName());
                }
                if (author.getLink() != null) {
                    values.put("author_link", author.getLink());
                }
                if (author.getPhoto() != null) {
                    values.put("author_photo_url", author.getPhoto().getUrl());
                }
            }

            // comments must be non-null. An empty list stores an explicit null in recent_comments.
            if (comments.size() > 0) {
                values.put("recent_comments", buildComments(comments));
            } else {
                values.putNull("recent_comments");
            }

            return values;
        }

        // Encodes each comment as id|author||text, with comments separated by |||
        public String buildComments(List<Comment> comments) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                builder.append(comment.getId());
                builder.append("|");

                if (comment.getAuthor() != null && comment.getAuthor().getName() != null) {
                    builder.append(comment.getAuthor().getName());
                    builder.append("||");
                }

                // Uses the comment's short text. Example: (7, author B, "ok") alone encodes as
                // "7|B||ok". Without an author it is "7|ok".
                if (!comment.getShortText().isEmpty()) {
                    builder.append(comment.getShortText());
                }

                // The separator is added only between comments, so none trails the last one.
                if (i + 1 < comments.size()) {
                    builder.append("|||");
                }
            }

            return builder.toString();
        }

        /**
         * Posts bring no associated records.
         */
        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            return null;
        }
    }

    /**
     * Ignores the record type and picks the post provider URI for the gathering id.
     */
    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return PostProvider.getContentUri(gathering.getId());
    }
}
