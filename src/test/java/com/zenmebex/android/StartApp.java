package com.zenmebex.android;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.activities.HomePhonePanelActivity;
import com.zenmebex.android.activities.MainActivity;
import com.zenmebex.android.data.providers.*;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.util.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

// The app as its host runs it: the manifest's Application, the launcher MainActivity, then the screens it
// starts until the home screen shows; prints that screen's texts and writes target/home.png.
// Run by the README's start command only (surefire's default includes leave it out of the test run).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test public void start() throws Exception {
        Application application = (Application) RuntimeEnvironment.getApplication();
        // a returning user: the language is chosen and the app lead was sent
        PreferencesHelper preferences = application.getPreferences();
        preferences.put("language_chosen", true);
        preferences.put("app_lead_submitted", true);
        preferences.commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // the host creates the service MainActivity started and binds that same service
        Intent started = shadowOf(application).getNextStartedService();
        ServiceController<GatheringSyncService> sync = Robolectric.buildService(GatheringSyncService.class, started).create();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, GatheringSyncService.class), sync.get().onBind(started));
        Intent intent = shadowOf(application).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(HomePhonePanelActivity.class.getName())) {
            System.out.println("started " + intent.getComponent().getClassName());
            intent = shadowOf(application).getNextStartedActivity();
        }
        android.app.Activity home = Robolectric.buildActivity(HomePhonePanelActivity.class, intent).setup().get();
        // the home is bound before the command runs, so it hears the sync stop (on a device the sync outlasts its start)
        sync.startCommand(0, 1);
        for (int i = 0; i < 3000 && !shadowOf(sync.get()).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Uri uri : new Uri[] {SiteMapProvider.getContentUri(1), PostProvider.getContentUri(1), PhotoProvider.getContentUri(1),
                AttendeeProvider.getContentUri(1), EventProvider.getContentUri(1), MessageProvider.getContentUri(1),
                TweetProvider.getContentUri(1), MemberProvider.getContentUri(1), SpeakerProvider.getContentUri(1),
                LocationProvider.getContentUri(1), ExhibitorProvider.getContentUri(1)}) {
            try (Cursor rows = application.getContentResolver().query(uri, null, null, null, null)) {
                System.out.println("synced " + uri.getLastPathSegment() + ": " + rows.getCount());
            }
        }
        View root = home.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen drawn to target/home.png");
    }

    static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
