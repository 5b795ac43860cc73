/*
 * Links an activity to GatheringSyncService and forwards the service's start and stop events to
 * two subclass hooks. bindToService optionally starts a sync and then binds. Once connected, the
 * object registers itself as a listener and, if a sync is already running, reports it started at
 * once. unbindFromService must follow a matching bindToService.
 */
package com.zenmebex.android.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class GatheringSyncServiceConnection implements ServiceConnection {
    private final Activity activity;
    private final boolean startSync;
    private GatheringSyncService service;

    public GatheringSyncServiceConnection(Activity activity, boolean startSync) {
        this.activity = activity;
        this.startSync = startSync;
    }

    public void bindToService() {
        Intent intent = new Intent(activity, GatheringSyncService.class);
        // Starting the service makes it run onStartCommand and launch a sync. Binding alone only
        // creates it, with no sync.
        if (startSync) {
            activity.startService(intent);
        }
        activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void unbindFromService() {
        // service is null if the connection never completed or the service process died, and then
        // only the unbind is done.
        if (service != null) {
            service.removeListener(this);
            service = null;
        }
        activity.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((GatheringSyncService.LocalBinder) binder).getService();
        service.addListener(this);
        // This catches up a client that binds after the sync began, since onPreExecute has already
        // notified the earlier listeners.
        if (service.isSyncing()) {
            onSyncStarted(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // This is called when the service's process is lost, not on a normal unbind.
        service = null;
    }

    protected abstract void onSyncStarted(GatheringSyncService service);

    protected abstract void onSyncStopped(GatheringSyncService service);
}
