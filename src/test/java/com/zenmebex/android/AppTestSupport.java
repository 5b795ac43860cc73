/*
 * Shared Robolectric helpers: the running Application, a bound sync service, the preferences of a
 * returning user and the next activity the app started.
 */
package com.zenmebex.android;

import android.content.ComponentName;
import android.content.Intent;

import com.zenmebex.android.services.GatheringSyncService;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class AppTestSupport {
    public static Application application() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    // the host binds the app's own sync service as Android would
    public static void bindSyncService() {
        shadowOf(application()).setComponentNameAndServiceForBindService(
                new ComponentName(application(), GatheringSyncService.class), new GatheringSyncService().onBind(null));
    }

    public static void returningUser() {
        // Both flags are committed together so screens started later read them.
        application().getPreferences().put("language_chosen", true);
        application().getPreferences().put("app_lead_submitted", true);
        application().getPreferences().commit();
    }

    public static Intent nextStarted() {
        // Takes the next intent from the shadow's queue, so each call returns a different start,
        // or null once none are left.
        return shadowOf(application()).getNextStartedActivity();
    }
}
