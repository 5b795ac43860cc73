/*
 * Supplies a badge loader for the messages feature that counts the gathering's unviewed messages.
 */
package com.zenmebex.android.data.configuration;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.zenmebex.android.data.providers.MessageProvider;

public class MessagesFeature extends Feature {
    @Override
    public Loader<Cursor> createBadgeLoader(Context context, Gathering gathering) {
        // The messages URI queries messages left-joined to message_views, so a null message_id
        // marks a message with no view row. The cursor holds a single count row.
        return new CursorLoader(context,
            MessageProvider.getContentUri(gathering.getId()),
            new String[] { "count(*)" }, "message_views.message_id IS NULL", null, null);
    }
}
