/*
 * Maps tweet JSON records to content values for the tweet provider. Author and text fields are
 * copied directly. The creation time is turned into a relative time string stored in a time
 * column.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.TweetProvider;
import com.zenmebex.android.util.DateFormats;

public class TweetMapping extends SimpleMapping {
    public TweetMapping() {
        super(Record.class);
    }

    public static class Record extends EntityJsonRecord {
        String tweet_id;
        String profile_image_url;
        String author_name;
        String screen_name;
        String text;
        String created_at;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(7);

            // _id comes from the record id, while tweet_id is kept as a separate string column.
            values.put("_id", id);
            values.put("tweet_id", tweet_id);
            values.put("profile_image_url", profile_image_url);
            values.put("author_name", author_name);
            values.put("screen_name", screen_name);
            values.put("text", text);
            // created_at is parsed with the server date format into milliseconds and then
            // formatted as time elapsed. The text is computed once at mapping time and is not
            // refreshed later.
            values.put("time", DateFormats.getTimeAgo(DateFormats.getDateInMillis(created_at, DateFormats.getServerFormat())));

            return values;
        }
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return TweetProvider.getContentUri(gathering.getId());
    }
}
