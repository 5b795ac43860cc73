/*
 * Maps message JSON records to content values for the message provider. The author, sender,
 * subject, send time and body are copied directly, with id stored as _id.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MessageProvider;

public class MessageMapping extends SimpleMapping {
    public MessageMapping() {
        super(Record.class);
    }

    public static class Record extends EntityJsonRecord {
        Long author_id;
        String author_kind;
        String sender_name;
        String subject;
        String sent_at;
        String body;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(7);

            values.put("_id", id);
            values.put("author_id", author_id);
            values.put("author_kind", author_kind);
            values.put("sender_name", sender_name);
            values.put("subject", subject);
            // sent_at is stored as the raw server string, with no formatting at mapping time.
            values.put("sent_at", sent_at);
            values.put("body", body);

            return values;
        }
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        // Rows go to the messages URI. MessageProvider's insert override also notifies that URI
        // after each insert.
        return MessageProvider.getContentUri(gathering.getId());
    }
}
