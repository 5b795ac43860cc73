/*
 * Starts the launch activity for a returning user and follows the intent it fires to the home
 * panel screen. It then checks that the scrolling and pinned panel containers together hold one
 * view per sorted panel, and that the welcome text appears somewhere in the window. The texts
 * helper walks the view tree depth first and collects the text of every TextView.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zenmebex.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before public void setUp() {
        bindSyncService();
    }

    @Test public void startReachesHomeWithTheConfiguredPanels() {
        returningUser();
        Robolectric.buildActivity(MainActivity.class).setup();
        // nextStarted returns the intent MainActivity fired. The home screen is then built from
        // that same intent, so it starts exactly as the launcher asked.
        Intent home = nextStarted();
        assertEquals(HomePhonePanelActivity.class.getName(), home.getComponent().getClassName());
        HomePhonePanelActivity activity = Robolectric.buildActivity(HomePhonePanelActivity.class, home).setup().get();
        // Drains work posted to the main looper during setup, so any views added by that work
        // exist before counting.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout panels = (LinearLayout) activity.findViewById(R.id.scroll_panels);
        // Panels are split between the two containers, so only their sum must match the sorted
        // count. For example, 5 panels laid out as 1 pinned and 4 scrolling pass.
        assertEquals(activity.getHomeFeature().getSortedPanels().size(),
                panels.getChildCount() + ((LinearLayout) activity.findViewById(R.id.pinned_panels)).getChildCount());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Welcome to the Annual Conference"));
    }

    static String texts(android.view.View view) {
        StringBuilder builder = new StringBuilder();
        // Each TextView adds its text and a newline. ViewGroups recurse into their children in
        // order, so the result lists texts in tree order and contains can match a whole label.
        if (view instanceof TextView) builder.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
