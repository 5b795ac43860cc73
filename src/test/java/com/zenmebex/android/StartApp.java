package com.zenmebex.android;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.activities.HomePhonePanelActivity;
import com.zenmebex.android.activities.MainActivity;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.util.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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
        // the host binds the app's own sync service as Android would
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, GatheringSyncService.class), new GatheringSyncService().onBind(null));
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(application).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(HomePhonePanelActivity.class.getName())) {
            System.out.println("started " + intent.getComponent().getClassName());
            intent = shadowOf(application).getNextStartedActivity();
        }
        android.app.Activity home = Robolectric.buildActivity(HomePhonePanelActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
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
