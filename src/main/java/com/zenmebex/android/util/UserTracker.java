/*
 * Records every page view in a process-wide static list and writes a debug log line for it;
 * getPageViews hands out that same list, so callers see later additions and any change they make
 * alters the record.
 */
package com.zenmebex.android.util;

import java.util.ArrayList;
import java.util.List;

public class UserTracker {
    private static final List<PageView> pageViews = new ArrayList<>();

    public static void pageView(String path, String title, String url) {
        pageViews.add(new PageView(path, title, url));
        android.util.Log.d("UserTracker", "page view " + path + " \"" + title + "\" " + url);
    }

    public static List<PageView> getPageViews() {
        return pageViews;
    }

    /**
     * Immutable record of the three arguments to one pageView call.
     */
    public static class PageView {
        private final String path;
        private final String title;
        private final String url;

        PageView(String path, String title, String url) {
            this.path = path;
            this.title = title;
            this.url = url;
        }

        public String getPath() {
            return path;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
