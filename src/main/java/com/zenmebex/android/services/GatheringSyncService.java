/*
 * Downloads every resource of the active gathering once in the background and tells registered
 * listeners when the run starts and stops. A start command launches a SyncTask unless one is
 * running. The task notifies listeners on the main thread and fetches each resource in a fixed
 * order on a worker thread. It then clears syncTask, notifies listeners again and stops the
 * service. Clients bind through LocalBinder to register as listeners and to ask isSyncing.
 * syncTask and listeners are changed in main-thread callbacks, not in doInBackground.
 */
package com.zenmebex.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.zenmebex.android.Application;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.AttendeeMapping;
import com.zenmebex.android.data.mappings.EventMapping;
import com.zenmebex.android.data.mappings.ExhibitorMapping;
import com.zenmebex.android.data.mappings.LocationMapping;
import com.zenmebex.android.data.mappings.MemberMapping;
import com.zenmebex.android.data.mappings.MessageMapping;
import com.zenmebex.android.data.mappings.PhotoMapping;
import com.zenmebex.android.data.mappings.PostMapping;
import com.zenmebex.android.data.mappings.SiteMapMapping;
import com.zenmebex.android.data.mappings.SpeakerMapping;
import com.zenmebex.android.data.mappings.TweetMapping;
import com.zenmebex.android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GatheringSyncService extends Service {
    /**
     * Filled by GatheringSyncServiceConnection instances, which add themselves on connect and
     * remove themselves on unbind.
     */
    private final List<GatheringSyncServiceConnection> listeners = new ArrayList<>();
    /**
     * Set in onStartCommand just before execute and cleared in onPostExecute, so non-null means a
     * run is in progress.
     */
    private SyncTask syncTask;

    public class LocalBinder extends Binder {
        public GatheringSyncService getService() {
            return GatheringSyncService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder hands back this service object directly. The cast in
        // GatheringSyncServiceConnection therefore needs the client in the same process.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command during a run does not queue a second run, because the running task
        // already covers it.
        if (!isSyncing()) {
            syncTask = new SyncTask();
            syncTask.execute(((Application) getApplication()).getActiveGathering());
        }
        // If the process is killed mid-sync, the system does not restart the service to redo it.
        return START_NOT_STICKY;
    }

    boolean isSyncing() {
        return syncTask != null;
    }

    void addListener(GatheringSyncServiceConnection listener) {
        listeners.add(listener);
    }

    void removeListener(GatheringSyncServiceConnection listener) {
        listeners.remove(listener);
    }

    class SyncTask extends AsyncTask<Gathering, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Iterating over a copy lets a listener unregister during its callback without a
            // ConcurrentModificationException.
            for (GatheringSyncServiceConnection listener : new ArrayList<>(listeners)) {
                listener.onSyncStarted(GatheringSyncService.this);
            }
        }

        @Override
        protected Void doInBackground(Gathering... gatherings) {
            // Resources are fetched one after another in this order, and each fetch runs only
            // after the previous one has finished or failed.
            sync(gatherings[0], "site_maps", new SiteMapMapping());
            sync(gatherings[0], "posts", new PostMapping());
            sync(gatherings[0], "photos", new PhotoMapping());
            sync(gatherings[0], "locations", new LocationMapping());
            sync(gatherings[0], "exhibitors", new ExhibitorMapping());
            sync(gatherings[0], "attendees", new AttendeeMapping());
            sync(gatherings[0], "events", new EventMapping());
            sync(gatherings[0], "members", new MemberMapping());
            sync(gatherings[0], "speakers", new SpeakerMapping());
            sync(gatherings[0], "messages", new MessageMapping());
            sync(gatherings[0], "tweets", new TweetMapping());
            return null;
        }

        /**
         * An IOException on one resource is logged and the remaining resources still sync. Other
         * exceptions are not caught and end doInBackground.
         */
        private void sync(Gathering gathering, String resource, IMapping mapping) {
            try {
                FetchResource.fetch(GatheringSyncService.this, gathering, resource, mapping);
            } catch (IOException e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // syncTask is cleared before notifying, so a listener that checks isSyncing sees false
            // and a new start command can launch a fresh run.
            syncTask = null;
            for (GatheringSyncServiceConnection listener : new ArrayList<>(listeners)) {
                listener.onSyncStopped(GatheringSyncService.this);
            }
            // This stops the started service. Clients still bound keep it alive until they unbind.
            stopSelf();
        }
    }
}
