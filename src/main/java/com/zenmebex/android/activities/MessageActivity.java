package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.util.CursorHelper;

public class MessageActivity extends FeatureActivity {

    public MessageActivity() {
        super("messages", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        long gatheringId = getActiveGathering().getId();
        boolean hasId = getIntent().hasExtra("message_id");
        Cursor cursor = getContentResolver().query(MessageProvider.getContentUri(gatheringId, 1),
            new String[]{"_id", "subject", "sender_name", "sent_at", "body"}, hasId ? "_id = ?" : null,
            hasId ? new String[]{String.valueOf(getIntent().getLongExtra("message_id", 0))} : null, "sent_at DESC");
        if (cursor != null && cursor.moveToFirst()) {
            CursorHelper helper = new CursorHelper(cursor);
            ContentValues values = new ContentValues(1);
            values.put("message_id", helper.getLong("_id"));
            getContentResolver().insert(MessageProvider.getViewsUri(gatheringId), values);
            ((TextView) findViewById(R.id.subject_text_view)).setText(helper.getString("subject"));
            ((TextView) findViewById(R.id.sender_text_view)).setText(helper.getString("sender_name"));
            ((TextView) findViewById(R.id.time_text_view)).setText(new ServerDateTimeFormatter(getActiveGathering().getTimeZone())
                .format(helper.getString("sent_at"), getString(R.string.hour_minute_hyphen_day_month_year)));
            String body = helper.getString("body");
            if (body != null) {
                ((TextView) findViewById(R.id.body_text_view)).setText(Html.fromHtml(body));
            }
        }
        if (cursor != null) cursor.close();
    }
}
