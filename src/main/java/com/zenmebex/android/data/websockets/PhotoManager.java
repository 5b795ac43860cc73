/*
 * Keeps one gathering's photo rows in the content provider in step with live events on the shared
 * Pusher gathering channel. The constructor connects the application's client. bindChannelEvents
 * builds the mapping, the gathering's content URI and two listeners, then binds them to
 * "approved-photo" (insert) and "remove-photo" (delete by _id). unbindChannelEvents detaches those
 * same listener instances, so it only has an effect after bindChannelEvents has bound them to a
 * non-null channel.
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
import com.zenmebex.android.data.mappings.PhotoMapping;
import com.zenmebex.android.data.providers.PhotoProvider;
import com.google.gson.stream.JsonReader;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.io.StringReader;

public class PhotoManager {

    Context context;
    Gathering gathering;
    PusherClient pusherClient;
    IMapping mapping;
    Uri contentUri;
    SubscriptionEventListener approvedPhotoListener;
    SubscriptionEventListener removePhotoListener;

    public PhotoManager(Context context, Gathering gathering) {
        this.context = context;
        this.gathering = gathering;

        // The context must be the app's own Activity subclass; any other Context makes this cast
        // throw ClassCastException.
        pusherClient = ((Activity) context)
            .getGDApplication()
            .getPusherClient();
        pusherClient.connect();
    }

    public void bindChannelEvents() {
        mapping = new PhotoMapping();
        contentUri = PhotoProvider.getContentUri(gathering.getId());

        approvedPhotoListener = (channelName, eventName, data) -> {
            // Each payload is parsed as a JSON record of the mapping's record class and converted
            // to column values for this gathering, which are then inserted unchanged.
            JsonReader reader = new JsonReader(new StringReader(data));
            IJsonRecord record = (IJsonRecord) ResourceDependency.GSON.fromJson(reader, mapping.getRecordClass());
            ContentValues values = record.toContentValues(context.getResources(), gathering);
            context.getContentResolver().insert(contentUri, values);
        };

        removePhotoListener = (channelName, eventName, data) -> {
            JsonReader reader = new JsonReader(new StringReader(data));
            IJsonRecord record = (IJsonRecord) ResourceDependency.GSON.fromJson(reader, mapping.getRecordClass());
            ContentValues values = record.toContentValues(context.getResources(), gathering);
            // Only the row id is needed for removal; if the converted values hold no "_id",
            // unboxing the null Long throws inside the listener.
            long id = values.getAsLong("_id");
            context.getContentResolver().delete(contentUri, "_id = ?",
                    new String[]{String.valueOf(id)});
        };

        Channel channel = pusherClient.getGatheringChannel();
        // If the client has no gathering channel yet, neither event is bound and this manager
        // receives nothing.
        if (channel != null) {
            channel.bind("approved-photo", approvedPhotoListener);
            channel.bind("remove-photo", removePhotoListener);
        }
    }

    public void unbindChannelEvents() {
        Channel channel = pusherClient.getGatheringChannel();
        if (channel != null) {
            channel.unbind("approved-photo", approvedPhotoListener);
            channel.unbind("remove-photo", removePhotoListener);
        }
    }
}
