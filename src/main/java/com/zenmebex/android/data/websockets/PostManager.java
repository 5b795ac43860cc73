/*
 * Mirrors live post events for one gathering into the post content provider via the application's
 * Pusher client, which the constructor connects. bindChannelEvents prepares the post mapping, the
 * gathering's content URI and two listeners. It attaches them to "approved-post", which inserts
 * the row, and to "remove-post", which deletes the row with the matching _id. unbindChannelEvents
 * removes those exact listener objects from the channel, so it must follow a successful
 * bindChannelEvents.
 */
package com.zenmebex.android.data.websockets;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;
import com.zenmebex.android.data.mappings.PostMapping;
import com.zenmebex.android.data.providers.PostProvider;
import com.google.gson.stream.JsonReader;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.io.StringReader;

public class PostManager {

    Context context;
    Gathering gathering;
    PusherClient pusherClient;
    IMapping mapping;
    Uri contentUri;
    SubscriptionEventListener approvedPostListener;
    SubscriptionEventListener removePostListener;

    public PostManager(Context context, Gathering gathering) {
        this.context = context;
        this.gathering = gathering;

        // Requires the context to be the app's Activity subclass; otherwise the cast throws
        // ClassCastException.
        pusherClient = ((Activity) context)
            .getGDApplication()
            .getPusherClient();
        pusherClient.connect();
    }

    public void bindChannelEvents() {
        mapping = new PostMapping();
        contentUri = PostProvider.getContentUri(gathering.getId());

        approvedPostListener = (channelName, eventName, data) -> {
            JsonReader reader = new JsonReader(new StringReader(data));
            // The event data is read as JSON into the mapping's record class and turned into
            // column values tied to this gathering.
            IJsonRecord record = (IJsonRecord) ResourceDependency.GSON.fromJson(reader, mapping.getRecordClass());
            ContentValues values = record.toContentValues(context.getResources(), gathering);
            context.getContentResolver().insert(contentUri, values);
        };

        removePostListener = (channelName, eventName, data) -> {
            JsonReader reader = new JsonReader(new StringReader(data));
            IJsonRecord record = (IJsonRecord) ResourceDependency.GSON.fromJson(reader, mapping.getRecordClass());
            ContentValues values = record.toContentValues(context.getResources(), gathering);
            // The delete path uses only "_id"; a record that maps to no id makes the null Long
            // fail to unbox here.
            long id = values.getAsLong("_id");
            context.getContentResolver().delete(contentUri, "_id = ?",
                    new String[]{String.valueOf(id)});
        };

        Channel channel = pusherClient.getGatheringChannel();
        // A null channel means no listener is bound, so no post events reach the provider.
        if (channel != null) {
            channel.bind("approved-post", approvedPostListener);
            channel.bind("remove-post", removePostListener);
        }
    }

    public void unbindChannelEvents() {
        Channel channel = pusherClient.getGatheringChannel();
        if (channel != null) {
            channel.unbind("approved-post", approvedPostListener);
            channel.unbind("remove-post", removePostListener);
        }
    }
}
