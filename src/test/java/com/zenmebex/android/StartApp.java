package com.zenmebex.android;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.activities.HomePhonePanelActivity;
import com.zenmebex.android.activities.HomePhonePanelActivityTest;
import com.zenmebex.android.activities.MainActivity;
import com.zenmebex.android.activities.SocialFeedActivityTest;
import com.zenmebex.android.data.providers.*;
import com.zenmebex.android.services.GatheringSyncService;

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
        AppTestSupport.returningUser();
        Robolectric.buildActivity(MainActivity.class).setup();
        // the host creates the service MainActivity started and binds that same service
        Intent started = shadowOf(application).getNextStartedService();
        ServiceController<GatheringSyncService> sync = Robolectric.buildService(GatheringSyncService.class, started).create();
        // Binding hands back this one instance, so the bound activity and the started command
        // reach the same service.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, GatheringSyncService.class), sync.get().onBind(started));
        Intent intent = shadowOf(application).getNextStartedActivity();
        // Passes each screen started on the way home and prints its class. If the home is never
        // started, intent becomes null and this throws.
        while (!intent.getComponent().getClassName().equals(HomePhonePanelActivity.class.getName())) {
            System.out.println("started " + intent.getComponent().getClassName());
            intent = shadowOf(application).getNextStartedActivity();
        }
        // Built from the intent that was started, so it keeps that intent's extras.
        android.app.Activity home = Robolectric.buildActivity(HomePhonePanelActivity.class, intent).setup().get();
        // the home is bound before the command runs, so it hears the sync stop (on a device the sync outlasts its start)
        sync.startCommand(0, 1);
        // Waits until the service stops itself, then runs queued main-thread work so the home
        // handles the stop.
        SocialFeedActivityTest.await(() -> shadowOf(sync.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        // Row counts per provider for gathering 1, to show what the sync stored.
        for (Uri uri : new Uri[] {SiteMapProvider.getContentUri(1), PostProvider.getContentUri(1), PhotoProvider.getContentUri(1),
                AttendeeProvider.getContentUri(1), EventProvider.getContentUri(1), MessageProvider.getContentUri(1),
                TweetProvider.getContentUri(1), MemberProvider.getContentUri(1), SpeakerProvider.getContentUri(1),
                LocationProvider.getContentUri(1), ExhibitorProvider.getContentUri(1)}) {
            System.out.println("synced " + uri.getLastPathSegment() + ": " + HomePhonePanelActivityTest.count(uri, null));
        }
        View root = home.getWindow().getDecorView();
        printTexts(root);
        // The bitmap uses the decor view's laid-out size. NATIVE graphics mode makes the drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen drawn to target/home.png");
    }

    static void printTexts(View view) {
        // Prints only shown, non-empty texts. isShown also requires every ancestor to be visible.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Depth first, in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
