/*
 * Drives the lead form against a local mock server: a 201 answer sends the trimmed fields and
 * closes the screen three seconds later with RESULT_OK and the app_lead_submitted flag; other
 * answers show an error and restore the form after three seconds; too-short required fields are
 * rejected before any request; typed values survive recreation.
 */
package com.zenmebex.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmebex.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static android.app.Activity.RESULT_OK;
import static com.zenmebex.android.AppTestSupport.application;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLeadActivityTest {
    /**
     * Field ids in the same order as the values passed to fill and submit.
     */
    static final int[] FIELDS = {R.id.name_edit_text, R.id.company_edit_text, R.id.title_edit_text,
            R.id.email_edit_text, R.id.country_edit_text, R.id.comment_edit_text};
    final MockWebServer server = new MockWebServer();
    ActivityController<AppLeadActivity> controller;
    AppLeadActivity activity;

    @Before public void setUp() throws Exception {
        // The mock server listens on a fixed local port that the form's request is expected to
        // reach.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        // Runs async tasks inline, so the request and its result are handled within submit.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(AppLeadActivity.class).setup();
        activity = controller.get();
    }

    @After public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test public void sendsTheLeadAndClosesThreeSecondsAfterA201() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201));
        assertEquals("Tell us about yourself to get started.", text(R.id.header_text));
        submit("Ann Lee", "Acme", "CTO", "ann@acme.test", "Canada", " Hello ");
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // Form fields map to different JSON keys: company to organization, title to job_title,
        // country to custom and comment to notes, and the comment is trimmed.
        assertEquals("/app_leads", request.getPath());
        Map<String, Object> lead = new HashMap<>();
        lead.put("name", "Ann Lee");
        lead.put("organization", "Acme");
        lead.put("job_title", "CTO");
        lead.put("email", "ann@acme.test");
        lead.put("custom", "Canada");
        lead.put("notes", "Hello");
        assertEquals(lead, new Gson().fromJson(request.getBody().readUtf8(), Map.class));
        assertEquals(activity.getString(R.string.submission_successful), text(R.id.post_execute_message));
        // The close happens exactly at 3000 ms: still open after 2999 ms, finishing one
        // millisecond later.
        ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(application().getPreferences().getBoolean("app_lead_submitted", false));
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test public void eachRequiredFieldNeedsMoreThanOneCharacterButTheCommentIsOptional() throws Exception {
        int[] hints = {R.string.hint_name, R.string.hint_company, R.string.hint_job_title, R.string.hint_email,
                R.string.hint_country};
        for (int i = 0; i < hints.length; i++) {
            String[] values = {"Ann Lee", "Acme", "CTO", "ann@acme.test", "Canada", ""};
            // " a " trims to one character, which is too short for a required field.
            values[i] = " a ";
            submit(values);
            EditText field = (EditText) activity.findViewById(FIELDS[i]);
            assertEquals(activity.getString(hints[i]) + " is required", field.getError().toString());
            assertTrue(field.isFocused());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.lead_form).getVisibility());
            // Validation stops the submit before the network, so the server sees no request.
            assertEquals(0, server.getRequestCount());
        }
        server.enqueue(new MockResponse().setResponseCode(201));
        // A blank comment is left out of the body rather than sent empty.
        submit("Ann Lee", "Acme", "CTO", "ann@acme.test", "Canada", " ");
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        assertFalse(new Gson().fromJson(body, Map.class).containsKey("notes"));
    }

    @Test public void anyOtherAnswerShowsTheErrorThenGivesTheFormBack() {
        // A 200 is not the expected 201, so it counts as a failure.
        server.enqueue(new MockResponse().setResponseCode(200));
        submit("Ann Lee", "Acme", "CTO", "ann@acme.test", "Canada", "");
        assertEquals(activity.getString(R.string.lead_submission_error), text(R.id.post_execute_message));
        assertEquals(View.GONE, activity.findViewById(R.id.lead_form).getVisibility());
        // After three seconds the form comes back, the message hides and nothing is recorded as
        // sent.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lead_form).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.post_execute).getVisibility());
        assertFalse(application().getPreferences().getBoolean("app_lead_submitted", false));
        assertFalse(activity.isFinishing());
    }

    @Test public void typedValuesSurviveARecreation() {
        fill("Ann Lee", "Acme", "CTO", "ann@acme.test", "Canada", "Hello");
        // recreate destroys and rebuilds the activity, so the texts must come back from saved
        // state.
        activity = controller.recreate().get();
        assertEquals("Ann Lee", text(R.id.name_edit_text));
        assertEquals("Canada", text(R.id.country_edit_text));
        assertEquals("Hello", text(R.id.comment_edit_text));
    }

    void fill(String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    void submit(String... values) {
        fill(values);
        // The submit button is found by position as the last child of the form's first child, so
        // reordering that layout breaks this helper.
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lead_form)).getChildAt(0);
        form.getChildAt(form.getChildCount() - 1).performClick();
        // Runs the click's posted main-looper work before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
