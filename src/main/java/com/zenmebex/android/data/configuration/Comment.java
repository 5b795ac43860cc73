/*
 * Holds one comment as read from JSON by field name: its id, author, full text and short text.
 */
package com.zenmebex.android.data.configuration;

public class Comment {
    long id;
    Author author;
    String text;
    String short_text;

    public long getId() {
        return id;
    }

    public Author getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }

    public String getShortText() {
        return short_text;
    }
}
