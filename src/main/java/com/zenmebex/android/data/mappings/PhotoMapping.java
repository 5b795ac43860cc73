/*
 * Turns a photo record parsed from JSON into content values for the gathering's photo provider.
 * Only the first media object supplies image URLs: images give small and full-size URLs, and
 * videos give keyframe URLs plus the video URL. Author fields are written only when present.
 * Comments are flattened into a single recent_comments string by buildComments.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Author;
import com.zenmebex.android.data.configuration.Comment;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.PhotoProvider;

import java.util.List;
import java.util.Map;

public class PhotoMapping extends SimpleMapping {
    /**
     * Registers Record as the JSON type this mapping reads.
     */
    public PhotoMapping() {
        super(Record.class);
    }

    /**
     * Field names match the JSON keys they are filled from.
     */
    public static class Record implements IJsonRecord {
        String short_text;
        String text;
        String title;
        List<MediaObject> media_objects;
        Author author;
        String created_at;
        Long id;
        List<Comment> comments;
        Integer comment_count;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // The capacity is only an initial size hint, and ContentValues grows past it as
            // needed.
            ContentValues values = new ContentValues(12);

            values.put("_id", id);
            values.put("text", text);
            values.put("title", title);
            values.put("short_text", short_text);
            values.put("created_at", created_at);
            values.put("comment_count", comment_count);

            // media_objects must be non-null here; an empty list stores no image columns, and
            // kinds other than image or video store none either.
            if(media_objects.size() > 0) {
                MediaObject mediaObject = media_objects.get(0);
                if(mediaObject.kind.equals("image")) {
                    values.put("small_image_url", mediaObject.image.small_url);
                    values.put("original_image_url", mediaObject.image.url);
                } else if (mediaObject.kind.equals("video")) {
                    values.put("small_image_url", mediaObject.video.small_keyframe_url);
                    values.put("original_image_url", mediaObject.video.keyframe_url);
                    values.put("video_url", mediaObject.video.url);
                }
            }

            // Absent author parts are left out of the values entirely rather than stored as nulls.
            if (author != null) {
                if (author.getName() != null)
                    values.put("author_name", author.getName());
                if (author.getLink() != null)
                    values.put("author_link", author.getLink());
                if (author.getPhoto() != null)
                    values.put("author_photo_url", author.getPhoto().getUrl());
            }

            // comments must be non-null. An empty list stores an explicit null so any older
            // recent_comments value is cleared.
            if (comments.size() > 0) {
                values.put("recent_comments", buildComments(comments));
            } else {
                values.putNull("recent_comments");
            }

            return values;
        }

        // Encodes each comment as id|author||text, with comments separated by |||
        public String buildComments(List<Comment> comments) {
            // Example: comments (5, author A, "Hi") and (6, no author, "Yo") give
            // "5|A||Hi|||6|Yo". A comment without an author loses its "||" separator, so readers
            // must allow for both shapes.
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                builder.append(comment.getId());
                builder.append("|");

                if (comment.getAuthor() != null && comment.getAuthor().getName() != null) {
                    builder.append(comment.getAuthor().getName());
                    builder.append("||");
                }

                // Uses the full comment text, unlike the post and feed mappings, which use the
                // short text. Empty text appends nothing.
                if (!comment.getText().isEmpty()) {
                    builder.append(comment.getText());
                }

                // The separator goes only between comments, never after the last one.
                if (i + 1 < comments.size()) {
                    builder.append("|||");
                }
            }

            return builder.toString();
        }

        /**
         * Photos bring no associated records along with them.
         */
        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            return null;
        }
    }

    public static class MediaObjectImage {
        String url;
        String small_url;
    }

    public static class MediaObjectVideo {
        String url;
        String keyframe_url;
        String small_keyframe_url;
    }

    /**
     * Exactly one of image or video is read, chosen by kind.
     */
    public static class MediaObject {
        String kind;
        MediaObjectImage image;
        MediaObjectVideo video;
    }

    /**
     * The record type is ignored; the URI depends only on the gathering id.
     */
    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return PhotoProvider.getContentUri(gathering.getId());
    }
}
