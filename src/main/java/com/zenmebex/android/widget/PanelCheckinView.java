/*
 * Shows a check-in panel where the signed-in attendee enters an event's check-in code. The
 * constructor inflates the layout, fills the title and prompt from panel settings, and colours the
 * tree using the background colour, alpha and text colour inherited from PanelView. Pressing the
 * button or Enter runs submitCode. It gates on sign-in and profile, finds the event by code,
 * rejects a repeat check-in, and asks for the honesty pledge. On Yes it writes a local check_ins
 * row and schedules an upload. The prompt then animates to the session details and fades back to
 * the instructions after a delay.
 */
package com.zenmebex.android.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.VisitorIdentificationActivity;
import com.zenmebex.android.data.GatheringDatabaseOpenHelper;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.EventsFeature;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.CheckInProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UploadManager;
import com.google.gson.JsonObject;
import com.sdsmdg.harjot.vectormaster.VectorMasterView;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

import java.text.ParseException;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class PanelCheckinView extends PanelView {

  /**
   * Holds the pending revert to the instruction text; it is null before the first successful
   * check-in, and an older pending revert is cancelled so only the latest one fires.
   */
  @Nullable private DelayedFadeHandler delayedPromptFader;
  private AppCompatEditText codeTextField;
  private CheckinPromptFadeAnimator promptFader;

  /**
   * Leaves codeTextField and promptFader unset, so code submission depends on the four-argument
   * constructor.
   */
  public PanelCheckinView(Context context) {
    super(context);
  }

  public PanelCheckinView(Context context, PhonePanel panel, ViewGroup parent, ColorMap colorMap) {
    super(context, panel, parent, colorMap);

    ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(
            R.layout.panel_checkin_view, parent, false);
    addView(rootView);

    TextView titleTextView = (TextView) rootView.findViewById(R.id.panel_title);
    titleTextView.setText(myPanel.label);

    AppCompatButton button = (AppCompatButton) rootView.findViewById(R.id.submit_button);
    // The keyboard is hidden before submitting so the dialogs that follow are not covered;
    // getSystemService can return null, hence the check.
    button.setOnClickListener((view) -> {
      InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }

      submitCode();
    });

    codeTextField = (AppCompatEditText) rootView.findViewById(R.id.code_text_field);
    // Only the key-down of Enter submits, so one press submits once; other keys return false and
    // keep normal typing.
    codeTextField.setOnKeyListener((v, keyCode, event) -> {
      if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
        submitCode();
        return true;
      }
      return false;
    });

    TextView promptTextView = (TextView) rootView.findViewById(R.id.checkin_prompt);
    // The prompt is the string at line_one.value in the panel settings.
    promptTextView.setText(((JsonObject) panelSettings.get("line_one"))
                                        .get("value")
                                        .getAsString());

    promptFader = new CheckinPromptFadeAnimator(promptTextView);

    // The inherited alpha is applied to the root background drawable, so the panel tints
    // see-through while its text stays opaque.
    rootView.setBackgroundColor(Color.parseColor(background_color));
    rootView.getBackground().setAlpha(alpha);
    recursivelyApplyThemeToChildrenOf(rootView);
  }

  /**
   * Walks the tree depth-first. A child with id header gets a slightly shifted background colour,
   * the panel alpha and, on Lollipop or later, a custom outline. Groups are recursed into, and
   * leaf widgets take the text colour. AppCompatButton and AppCompatEditText are checked before
   * TextView because both are TextView subclasses and would otherwise get only a text colour.
   */
  @SuppressLint("RestrictedApi")
  private void recursivelyApplyThemeToChildrenOf(ViewGroup viewGroup) {
    // The header colour is the background shifted by 0.04 through UI.offsetColor, with
    // isLightColor choosing its third argument; it is recomputed at every level of recursion.
    int headerColor = UI.offsetColor(Color.parseColor(background_color),
            0.04f,
            UI.isLightColor(Color.parseColor(background_color)));
    for (int i = 0; i < viewGroup.getChildCount(); i++) {
      View view = viewGroup.getChildAt(i);
      if (view.getId() == R.id.header) {
        view.setBackgroundColor(headerColor);
        view.getBackground().setAlpha(alpha);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void getOutline(View view, Outline outline) {
              // The outline rectangle runs 100 px past the header's right edge while matching its
              // height.
              outline.setRect(0, 0, view.getWidth() + 100, view.getHeight());
            }
          });
        }
      }
      // A header that is also a group still has its children themed, because the header branch
      // does not end the loop body.
      if (view instanceof ViewGroup) {
        recursivelyApplyThemeToChildrenOf((ViewGroup) view);
      } else if (view instanceof AppCompatButton) {
        AppCompatButton button = (AppCompatButton) view;
        button.setSupportBackgroundTintList(ColorStateList.valueOf(primaryTextColor));
        button.setTextColor(Color.parseColor(background_color));
        button.getBackground().setAlpha(alpha);
      } else if (view instanceof AppCompatEditText) {
        AppCompatEditText editText = (AppCompatEditText) view;
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(primaryTextColor));
        editText.setTextColor(primaryTextColor);
      } else if (view instanceof TextView) {
        TextView textView = (TextView) view;
        textView.setTextColor(primaryTextColor);
      } else if (view instanceof VectorMasterView) {
        VectorMasterView vector = (VectorMasterView) view;
        // Expects the vector to define paths named background, check_mark and outline.
        PathModel backgroundPath = vector.getPathModelByName("background");
        PathModel checkPath = vector.getPathModelByName("check_mark");
        PathModel outlinePath = vector.getPathModelByName("outline");
        backgroundPath.setFillColor(headerColor);
        // The path fill alpha is a fraction, so the 0–255 alpha is scaled; for example, 204
        // becomes 0.8.
        backgroundPath.setFillAlpha(alpha / 255f);
        checkPath.setStrokeColor(primaryTextColor);
        outlinePath.setStrokeColor(primaryTextColor);
      }
    }
  }

  /**
   * Runs the checks in order, and each one stops the flow on failure: sign-in, a non-empty
   * profile, a matching code, and no earlier check-in for that event.
   */
  private void submitCode() {

    if (!getGDApplication().getIdentification().isAuthenticated()) {
      Intent intent = new Intent(getContext(), VisitorIdentificationActivity.class);
      intent.putExtra("flash_message", getContext().getString(R.string.login_new_photo));
      getContext().startActivity(intent);
      return;
    }

    // An empty profile map counts as not having joined, so the participation dialog is opened
    // instead.
    if (getGDApplication().userProfile().size() == 0) {
      getGDApplication().openParticipateDialog(getContext());
      return;
    }

    // Looks up events in the active gathering whose check_in_code equals the trimmed input; if
    // several match, only the first row is used.
    try (Cursor cursor = getContext().getContentResolver().query(
        EventProvider.getContentUri(getActiveGathering().getId()),
        new String[] { "_id", "name", "check_in_starts_at", "check_in_ends_at" },
        "check_in_code = ?", new String[] { codeTextField.getText().toString().trim() }, ""
    )) {
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          final int eventID = cursor.getInt(0);
          if (checkinExistsOnLoggedInAttendeeForEvent(eventID)) {
            showAlert("You've already checked in to that event.");
            return;
          }

          // Show honesty pledge alert
          EventsFeature eventsFeature = (EventsFeature) getActiveGathering().getConfiguration().getFeatures().getEnabled().get("events");
          // The values are copied out of the cursor before the dialog shows, because
          // try-with-resources closes the cursor as soon as submitCode returns, long before the
          // user answers.
          final String eventName = cursor.getString(1);
          final String checkInStartDateString = cursor.getString(2);
          final String checkInEndDateString = cursor.getString(3);
          // Only the positive button writes the row, schedules the upload and updates the prompt;
          // No just dismisses, with nothing saved.
          showHonestyPledge(eventName, eventsFeature.getCheckinHonestyPledgeMessage(), (dialog, which) -> {
            insertCheckinOnLoggedInAttendeeForEvent(eventID);
            UploadManager.scheduleUpload(getContext());
            showCheckinInformation(eventName, checkInStartDateString, checkInEndDateString);
          });
        } else {
          showAlert("No event has that checkin code.");
        }
      }
    }
  }

  /**
   * True when any check-in row links this event id to the profile's _id; a null or empty cursor
   * gives false.
   */
  private boolean checkinExistsOnLoggedInAttendeeForEvent(int eventID) {
    try (Cursor cursor = getContext().getContentResolver().query(
        CheckInProvider.getContentUri(getActiveGathering().getId()),
        new String[]{ "*" }, "resource_id = ? AND attendee_id = ?",
        new String[]{ String.valueOf(eventID),
            getGDApplication().userProfile().get("_id").toString() }, ""
    )) {
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Writes straight into the gathering's database rather than through CheckInProvider. dirty_at
   * gets the same server-format timestamp as checked_in_at, and the attendee id is parsed from the
   * profile's _id string, so a non-numeric id throws NumberFormatException.
   */
  private void insertCheckinOnLoggedInAttendeeForEvent(int eventID) {
    SQLiteDatabase db = GatheringDatabaseOpenHelper.getDatabase(
            getContext(), getActiveGathering().getId());
    String serverFormatNow = DateFormats.getServerFormat().format(new Date());
    ContentValues concreteResourceValues = new ContentValues(4);
    concreteResourceValues.put("checked_in_at", serverFormatNow);
    concreteResourceValues.put("resource_id", eventID);
    concreteResourceValues.put("kind", "event");
    concreteResourceValues.put("dirty_at", serverFormatNow);
    concreteResourceValues.put(
            "attendee_id", Integer.valueOf(getUserProfile().get("_id").toString()));
    db.insert("check_ins", null, concreteResourceValues);
  }

  private void showHonestyPledge(String eventName, String message, DialogInterface.OnClickListener handleOptedOkListener) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
         getContext());
    alertDialogBuilder.setTitle(String.format("Checking in to %s", eventName));
    alertDialogBuilder
            .setMessage(message)
            .setPositiveButton("Yes", handleOptedOkListener)
            .setNegativeButton("No", null);
    alertDialogBuilder.show();
  }

  /**
   * Clears the field for the next code. It then cancels any pending revert so an earlier timer
   * cannot overwrite the new session text early, and schedules a fresh revert to the instructions.
   */
  private void showCheckinInformation(String eventName, String startDateString, String endDateString) {
    codeTextField.setText("");
    if (delayedPromptFader != null) {
      delayedPromptFader.cancelDelayedRunnable();
    }
    promptFader.animate(String.format("Session: %s\nTime: %s", eventName,
            formatCheckinDate(startDateString, endDateString)));
    delayedPromptFader = new DelayedFadeHandler(() -> promptFader.animate(getResources().getString(R.string.checkin_panel_instructions)));
    delayedPromptFader.postDelayed();
  }

  private void showAlert(String message) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
            getContext());
    alertDialogBuilder
            .setMessage(message);
    alertDialogBuilder.show();
  }

  /**
   * Each date string is parsed once for the time and once for the day. When both days match, the
   * day appears once after the time range; otherwise each time is paired with its own day. Any
   * parse failure returns "Err".
   */
  private String formatCheckinDate(String startDateString, String endDateString) {
    try {
      String startTime = DateFormats.parseAndFormat(DateFormats.getServerFormat(), startDateString, "hh:mm aa");
      String startDay = DateFormats.parseAndFormat(DateFormats.getServerFormat(), startDateString, "MM/dd/yyyy");
      String endTime = DateFormats.parseAndFormat(DateFormats.getServerFormat(), endDateString, "hh:mm aa"); //02:30 PM
      String endDay = DateFormats.parseAndFormat(DateFormats.getServerFormat(), endDateString, "MM/dd/yyyy");
      if (startDay.equals(endDay)) {
        return String.format("%s - %s, %s", startTime, endTime, startDay);
      } else {
        return String.format("%s, %s - %s, %s", startTime, startDay, endTime, endDay);
      }
    } catch (ParseException e) {
      return "Err";
    }
  }

  /**
   * Casting the context to the app's Activity means this panel must be hosted by one.
   */
  private Application getGDApplication() {
    return ((Activity) getContext()).getGDApplication();
  }

  private Gathering getActiveGathering() {
    return getGDApplication().getActiveGathering();
  }

  private ContentValues getUserProfile() {
    return getGDApplication().userProfile();
  }
}
