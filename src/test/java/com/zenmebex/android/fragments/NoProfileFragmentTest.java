/*
 * Builds ProfileFeatureActivity and checks what NoProfileFragment shows there. When signed in, it
 * shows the login under a Logged in as line and a button that signs out, starts MainActivity and
 * finishes the host. With language_chosen set, the first unlabeled row opens
 * LanguageSelectionActivity. With neither, there is no logout button and no row.
 */
package com.zenmebex.android.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.LanguageSelectionActivity;
import com.zenmebex.android.activities.MainActivity;
import com.zenmebex.android.activities.ProfileFeatureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zenmebex.android.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NoProfileFragmentTest {
    /**
     * fieldDescriptors is static, so it is cleared to keep one test's value out of the next.
     */
    @Before public void setUp() {
        NoProfileFragment.fieldDescriptors = null;
    }

    @Test public void signedInShowsTheLoginAndLogoutStartsAgain() {
        application().getIdentification().authenticate("ann@acme.test", "token", 5);
        Activity host = host();
        assertEquals("Logged in as \nann@acme.test", ((TextView) host.findViewById(R.id.value)).getText().toString());
        host.findViewById(R.id.button).performClick();
        assertFalse(application().getIdentification().isAuthenticated());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    @Test public void theLanguageRowOpensTheLanguageScreen() {
        // The commit stores the flag so the fragment reads it when the host is built.
        application().getPreferences().put("language_chosen", true);
        application().getPreferences().commit();
        ((ViewGroup) host().findViewById(R.id.unlabeled_fields)).getChildAt(0).performClick();
        assertEquals(LanguageSelectionActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test public void signedOutBeforeALanguageWasChosenShowsNeitherRow() {
        Activity host = host();
        assertEquals(View.GONE, host.findViewById(R.id.logout_button).getVisibility());
        assertEquals(0, ((ViewGroup) host.findViewById(R.id.unlabeled_fields)).getChildCount());
    }

    /**
     * setup creates, starts and resumes the activity, so its views can be searched at once.
     */
    static Activity host() {
        return Robolectric.buildActivity(ProfileFeatureActivity.class).setup().get();
    }
}
