/*
 * Drives the home activity's check-in panel against a mock server on loopback port 8765, whose
 * check_ins endpoint answers 500 to the first request and 201 after that. One test takes a user
 * from signed out, through a missing attendee row and an unknown code, to two pledged check-ins.
 * It checks that the refused upload is sent again with the next one, that both rows end clean, and
 * that a repeated code is refused.
 */
package com.zenmebex.android.widget;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.VisitorIdentificationActivity;
import com.zenmebex.android.data.providers.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;

import static com.zenmebex.android.AppTestSupport.*;
import static com.zenmebex.android.activities.HomePhonePanelActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanelCheckinViewTest {
  final MockWebServer server = new MockWebServer();

  @Before public void setUp() throws Exception {
    bindSyncService();
    server.setDispatcher(new Dispatcher() {
      int posts;

      @Override public MockResponse dispatch(RecordedRequest request) {
        // Paths other than check_ins get 404; posts counts the check_ins requests, so the first
        // one gets 500.
        return new MockResponse().setResponseCode(!request.getPath().endsWith("check_ins") ? 404 : posts++ > 0 ? 201 : 500);
      }
    });
    server.start(java.net.InetAddress.getByName("127.0.0.1"), 8765);
  }

  @After public void tearDown() throws Exception {
    server.shutdown();
  }

  /**
   * Types the code into the check-in panel of a fresh home activity, submits it, and lets pending
   * work run before returning the prompt.
   */
  static TextView submit(String code) {
    PanelCheckinView checkin = panel(home(), PanelCheckinView.class);
    ((TextView) checkin.findViewById(R.id.code_text_field)).setText(code);
    checkin.findViewById(R.id.submit_button).performClick();
    idle();
    return (TextView) checkin.findViewById(R.id.checkin_prompt);
  }

  /**
   * Takes requests with a 5-second wait each, skips by recursion those whose path does not end in
   * check_ins, and returns the first check-in body.
   */
  String posted() throws Exception {
    RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
    return request.getPath().endsWith("check_ins") ? request.getBody().readUtf8() : posted();
  }

  static String alert() {
    return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
  }

  static TextView pledgeYes(String code) {
    TextView prompt = submit(code);
    assertEquals("I attended this session in full.", alert());
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    return prompt;
  }

  @Test public void refusalsThenYesStoresUploadsAndShowsACheckIn() throws Exception {
    for (int id = 3; id <= 4; id++) {
      insert(EventProvider.getContentUri(1), "_id", id, "name", "Keynote", "check_in_code", "KEY" + id,
          "check_in_starts_at", "2026-05-01T14:00:00+0000", "check_in_ends_at", "2026-05-01T15:00:00+0000");
    }
    // When signed out, a code opens VisitorIdentificationActivity with the login_new_photo flash
    // message.
    submit("KEY3");
    Intent signIn = nextStarted();
    assertEquals(VisitorIdentificationActivity.class.getName(), signIn.getComponent().getClassName());
    assertEquals(application().getString(R.string.login_new_photo), signIn.getStringExtra("flash_message"));
    // Signed in as 5 but with no attendee row 5 yet, the panel asks the user to participate.
    application().getIdentification().authenticate("ann", "token", 5);
    submit("KEY3");
    assertEquals(application().getString(R.string.participate_message), alert());
    insert(AttendeeProvider.getContentUri(1), "_id", 5);
    submit("NOPE");
    assertEquals("No event has that checkin code.", alert());
    // The code still matches with spaces around it.
    TextView prompt = pledgeYes(" KEY3 ");
    posted();
    // After 4 seconds the prompt shows the session and time; 2 more seconds bring back the
    // instructions.
    ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    assertTrue(prompt.getText().toString().matches("Session: Keynote\nTime: \\d.*"));
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    assertEquals(application().getString(R.string.checkin_panel_instructions), prompt.getText().toString());
    pledgeYes("KEY4");
    // The second upload holds both check-ins, so the one refused with 500 was kept.
    String body = posted();
    assertTrue(body.contains("\"resource_id\":3") && body.contains("\"resource_id\":4"));
    android.net.Uri checkIns = CheckInProvider.getContentUri(1);
    // Polls up to 100 times at 20 ms each for dirty_at to clear.
    for (int i = 0; i < 100 && count(checkIns, "dirty_at IS NOT NULL") > 0; i++) Thread.sleep(20);
    assertEquals(2, count(checkIns, "attendee_id = 5 AND kind = 'event' AND dirty_at IS NULL"));
    submit("KEY3");
    assertEquals("You've already checked in to that event.", alert());
  }
}
