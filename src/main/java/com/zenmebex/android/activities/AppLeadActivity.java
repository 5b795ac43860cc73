/*
 * Shows a full-screen lead form, validates it and posts it as JSON on a background task. onSubmit
 * runs collectTextViewValues, and if every required field passes, the values go to a new
 * SubmitTask. SubmitTask swaps the form for a progress view, posts to the configured lead URI and
 * returns the HTTP status. The result message stays up for three seconds. Then a 201 records
 * "app_lead_submitted" in preferences and finishes with RESULT_OK, while any other code brings the
 * form back. Field text is saved and restored across recreation, and onStop cancels a running
 * submission.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.api.JsonRequestBody;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.UI;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

import okhttp3.Response;

public class AppLeadActivity extends Activity {

    /**
     * Latest submission, kept so onStop can cancel it; null until the first valid submit.
     */
    SubmitTask submitTask;

    TextView headerTextView;
    EditText nameTextView;
    EditText companyTextView;
    EditText titleTextView;
    EditText emailTextView;
    EditText countryTextView;
    EditText commentTextView;
    View formView;
    View progressView;
    View postExecuteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lead_view);
        UI.forceDialogToFillScreen(getWindow());
        // Resizes the window when the keyboard opens so the lower fields stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        formView=findViewById(R.id.lead_form);
        progressView=findViewById(R.id.background_progress);
        postExecuteView=findViewById(R.id.post_execute);
        headerTextView=(TextView) findViewById(R.id.header_text);
        String headerCopy=getAppConfiguration().getAppLeadHeader();
        headerTextView.setText(headerCopy);
        nameTextView=(EditText) findViewById(R.id.name_edit_text);
        companyTextView=(EditText) findViewById(R.id.company_edit_text);
        titleTextView=(EditText) findViewById(R.id.title_edit_text);
        emailTextView=(EditText) findViewById(R.id.email_edit_text);
        countryTextView=(EditText) findViewById(R.id.country_edit_text);
        commentTextView=(EditText) findViewById(R.id.comment_edit_text);
    }

    @Override protected void onSaveInstanceState(Bundle out) {
        // These keys must match the ones read back in onRestoreInstanceState.
        out.putString("name", nameTextView.getText().toString());
        out.putString("company", companyTextView.getText().toString());
        out.putString("title", titleTextView.getText().toString());
        out.putString("email", emailTextView.getText().toString());
        out.putString("country", countryTextView.getText().toString());
        out.putString("comment", commentTextView.getText().toString());
        super.onSaveInstanceState(out);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle in) {
        // Runs after onStart, so the views looked up in onCreate already exist.
        nameTextView.setText(in.getString("name"));
        companyTextView.setText(in.getString("company"));
        titleTextView.setText(in.getString("title"));
        emailTextView.setText(in.getString("email"));
        countryTextView.setText(in.getString("country"));
        commentTextView.setText(in.getString("comment"));
        super.onRestoreInstanceState(in);
    }


    /**
     * The clicked view is unused. A null from validation means an error is already shown on a
     * field, so nothing is sent.
     */
    public void onSubmit(View v) {
        ContentValues formValues=collectTextViewValues();
        if (formValues != null) {
            // A fresh task each time, because an AsyncTask instance can execute only once.
            submitTask=new SubmitTask();
            submitTask.execute(formValues);
        }
    }


    @Override protected void onStop() {
        // cancel(true) may interrupt the network call. A cancelled task gets onCancelled instead
        // of onPostExecute, so neither the result message nor the preference update happens.
        if (submitTask != null) {
            submitTask.cancel(true);
        }
        super.onStop();
    }


    private class SubmitTask extends AsyncTask<ContentValues, Void, Integer> {
        public SubmitTask() {}

        @Override protected void onPreExecute() {
            formView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        /**
         * Runs off the main thread. 0 stands for "no response": an IOException is logged and
         * leaves it at 0, which onPostExecute treats as failure.
         */
        @Override protected Integer doInBackground(ContentValues... params) {
            Integer responseCode=0;

            URI endPoint=getAppConfiguration().getAppLeadUri();
            Response response=null;
            try {
                // params[0] is the ContentValues built by collectTextViewValues and passed in by
                // onSubmit.
                response=getGDApplication().getAPIEndpoint()
                    .post(endPoint, JsonRequestBody.create(params[0]));
                responseCode=response.code();
            } catch (IOException e) {
                Log.printStackTrace(e);
            } finally {
                if (response != null) {
                    // Closing the body releases the OkHttp connection. Doing it in finally covers
                    // both the success path and a failure after the response arrived.
                    response.body().close();
                }
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(final Integer responseCode) {
            formView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            postExecuteView.setVisibility(View.VISIBLE);
            // Only 201 Created counts as success. For example, 200 or the fallback 0 shows the
            // error text and restores the form after the delay.
            final boolean success=responseCode == HttpURLConnection.HTTP_CREATED;
            String message;
            if (responseCode != HttpURLConnection.HTTP_CREATED) {
                message=getResources().getString(R.string.lead_submission_error);
            } else {
                message=getResources().getString(R.string.submission_successful);
            }
            ((TextView) postExecuteView.findViewById(R.id.post_execute_message)).setText(message);
            // The Handler is created in onPostExecute on the main thread, so the runnable also
            // runs on the UI thread, 3000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    if (success) {
                        PreferencesHelper preferences=getGDApplication().getPreferences();
                        // Records the submission in preferences; commit() writes it out.
                        preferences.put("app_lead_submitted", true);
                        preferences.commit();
                        AppLeadActivity.this.setResult(RESULT_OK);
                        AppLeadActivity.this.finish();
                    } else {
                        formView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        postExecuteView.setVisibility(View.GONE);
                    }
                }
            }, 3000L);
        }
    }

    /**
     * Checks the fields in screen order and stops at the first one with fewer than two non-blank
     * characters. That field gets an error of the form "<hint> <is required>" and keyboard focus,
     * and the method returns null. Name, company, title, email and country are required, while
     * comment is added only when long enough. Some keys differ from the field names: company goes
     * out as organization, title as job_title, country as custom, comment as notes. Example: a
     * name of "A " trims to length 1 and fails.
     */
    private ContentValues collectTextViewValues() {
        // Initial capacity of 6 matches the six keys that can be added.
        ContentValues values=new ContentValues(6);
        if (nameTextView.getText().toString().trim().length() > 1) {
            values.put("name", nameTextView.getText().toString().trim());
        } else {
            nameTextView.setError(getResources().getString(R.string.hint_name) +
                " " +
                getResources().getString(R.string.is_required));
            UI.activateKeyboardOnEditText(nameTextView);
            return null;
        }

        if (companyTextView.getText().toString().trim().length() > 1) {
            values.put("organization", companyTextView.getText().toString().trim());
        } else {
            companyTextView.setError(getResources().getString(R.string.hint_company) + " " +
                getResources().getString(R.string.is_required));
            UI.activateKeyboardOnEditText(companyTextView);
            return null;
        }
        if (titleTextView.getText().toString().trim().length() > 1) {
            values.put("job_title", titleTextView.getText().toString().trim());
        } else {
            titleTextView.setError(getResources().getString(R.string.hint_job_title) +
                " " +
                getResources().getString(R.string.is_required));
            UI.activateKeyboardOnEditText(titleTextView);
            return null;
        }
        if (emailTextView.getText().toString().trim().length() > 1) {
            values.put("email", emailTextView.getText().toString().trim());
        } else {
            emailTextView.setError(getResources().getString(R.string.hint_email) + " " +
                getResources().getString(R.string.is_required));
            UI.activateKeyboardOnEditText(emailTextView);
            return null;
        }
        if (countryTextView.getText().toString().trim().length() > 1) {
            values.put("custom", countryTextView.getText().toString().trim());
        } else {
            countryTextView.setError(getResources().getString(R.string.hint_country) + " " +
                getResources().getString(R.string.is_required));
            UI.activateKeyboardOnEditText(countryTextView);
            return null;
        }

        // Optional field: a blank or one-character comment is simply omitted rather than rejected.
        if (commentTextView.getText().toString().trim().length() > 1) {
            values.put("notes", commentTextView.getText().toString().trim());
        }
        return values;
    }

    @Override protected void onResume() {
        super.onResume();
        // Focuses the name field and raises the keyboard on every resume, including after
        // returning from another screen.
        UI.activateKeyboardOnEditText(nameTextView);
    }
}
