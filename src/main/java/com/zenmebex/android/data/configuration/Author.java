/*
 * Holds an author's name, link and photo as read from JSON by field name, with read-only getters.
 */
package com.zenmebex.android.data.configuration;

public class Author {
    String name;
    String link;
    Image photo;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public Image getPhoto() {
        return photo;
    }
}
