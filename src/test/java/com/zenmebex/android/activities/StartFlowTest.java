/*
 * Tests MainActivity's first start: it starts the sync service, then the language chooser when the
 * configuration lists languages, then the app lead screen, then the home panel, and finishes
 * itself. Results of the started screens are fed back by hand with receiveResult, and started pops
 * the next started activity intent and checks its class.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenmebex.android.services.GatheringSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.zenmebex.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Choosing a language changes the default locale, so it is captured here and restored after
     * each test to keep one test's choice out of the next.
     */
    final Locale locale = Locale.getDefault();

    @Before public void setUp() {
        bindSyncService();
    }

    @After public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test public void firstStartSyncsThenAsksTheLanguageThenTheAppLeadThenOpensHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sync service start is checked before any activity start.
        assertEquals(GatheringSyncService.class.getName(),
                shadowOf(application()).getNextStartedService().getComponent().getClassName());
        Intent language = started(LanguageSelectionActivity.class);
        LanguageSelectionActivity chooser = Robolectric.buildActivity(LanguageSelectionActivity.class, language).setup().get();
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // Item 1 must be español; clicking it finishes the chooser with RESULT_OK, stores
        // language_chosen in the preferences and switches the resources to es.
        assertEquals("español", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        assertTrue(chooser.isFinishing());
        assertEquals(RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(application().getPreferences().getBoolean("language_chosen", false));
        assertEquals("es", application().getResources().getConfiguration().locale.getLanguage());

        // MainActivity only moves on once the chooser's result is delivered; an OK from the app
        // lead screen then opens the home panel and finishes MainActivity.
        shadowOf(main).receiveResult(language, RESULT_OK, null);
        Intent lead = started(AppLeadActivity.class);
        shadowOf(main).receiveResult(lead, RESULT_OK, null);
        started(HomePhonePanelActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test public void withoutLanguagesTheAppLeadComesFirstAndOnlyOnce() {
        // Clearing the supported languages skips the chooser; even a cancelled lead still leads
        // home, and nothing more is started after it.
        application().getAppConfiguration().getSupportedLanguages().clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent lead = started(AppLeadActivity.class);
        shadowOf(main).receiveResult(lead, RESULT_CANCELED, null);
        started(HomePhonePanelActivity.class);
        assertNull(nextStarted());
    }

    @Test public void leavingTheLanguageScreenEndsTheStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cancelling the language screen finishes MainActivity without starting anything else.
        shadowOf(main).receiveResult(started(LanguageSelectionActivity.class), RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertNull(nextStarted());
    }

    static Intent started(Class<?> activity) {
        Intent intent = nextStarted();
        // If nothing was started, intent is null and this line throws NullPointerException rather
        // than an assertion failure.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
