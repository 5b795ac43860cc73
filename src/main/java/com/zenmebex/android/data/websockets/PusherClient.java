/*
 * Holds a Pusher websocket client for one gathering. The constructor only configures the client
 * from app settings and fixes the channel name, and connect() opens the socket and subscribes.
 * getGatheringChannel() returns null until connect() has run.
 */
package com.zenmebex.android.data.websockets;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;

public class PusherClient {

    Pusher pusher;
    String channelName;
    Channel channel;

    public PusherClient(AppConfiguration configuration, Gathering gathering) {
        // One port from the configuration serves both plain and secure sockets, and setEncrypted
        // decides which of the two is used.
        PusherOptions options = new PusherOptions()
            .setHost(configuration.getPusherHost())
            .setWsPort(configuration.getPusherPort())
            .setWssPort(configuration.getPusherPort())
            .setEncrypted(configuration.isPusherEncrypted());
        pusher = new Pusher(configuration.getPusherKey(), options);
        // For gathering 42 the channel is gathering-42.
        channelName = "gathering-" + gathering.getId();
    }

    /**
     * The lock plus the null check on channel mean that repeated or concurrent calls connect and
     * subscribe once.
     */
    public synchronized void connect() {
        if (channel == null) {
            pusher.connect();
            channel = pusher.subscribe(channelName);
        }
    }

    public Channel getGatheringChannel() {
        return channel;
    }
}
