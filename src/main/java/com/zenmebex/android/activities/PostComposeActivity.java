/*
 * Lets the visitor write a post for the active gathering and send it to the gathering's "posts"
 * resource. onCreate tints the input and label from the design's "bg" color, and onStart sends
 * visitors who are not authenticated to identification or else raises the keyboard. onSubmitPost
 * starts a ComposePostTask only when the text is non-empty. The task shows a modal progress
 * dialog, posts on a background thread, then turns the HTTP status into a toast and finishes the
 * screen on 200 or 201. progressDialog is shared by the activity and the task, and onPause
 * dismisses and clears it.
 */
package com.zenmebex.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UserTracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Locale;

import okhttp3.Response;

public class PostComposeActivity extends FeatureActivity {
    /**
     * Request body for a new post, serialized by GsonRequestBody.createFromObject in the task.
     */
    static class PostParams {
        String text;

        PostParams (String text) {
            this.text = text;
        }
    }

    EditText bodyEditText;
    TextView newPostLabel;
    ProgressDialog progressDialog;

    public PostComposeActivity() {
        super("posts", true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.post_compose_view);

        newPostLabel = (TextView) findViewById(R.id.new_post_label);
        bodyEditText = (EditText) findViewById(R.id.body_edit_text);

        int bgColor = getGatheringDesign().getColors().getColor("bg");
        // Hint, label and body text pass growing amounts (0.4, 0.7, 0.9) to UI.offsetColor, each
        // with whether the background is light.
        int hintColor = UI.offsetColor(bgColor, 0.4F, UI.isLightColor(bgColor));
        bodyEditText.setHintTextColor(hintColor);
        int labelColor = UI.offsetColor(bgColor, 0.7F, UI.isLightColor(bgColor));
        newPostLabel.setTextColor(labelColor);
        int textColor = UI.offsetColor(bgColor, 0.9F, UI.isLightColor(bgColor));
        bodyEditText.setTextColor(textColor);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so a visitor who comes back still unauthenticated is sent to
        // identification again.
        if (!getGDApplication().getIdentification().isAuthenticated()) {
            startActivity(new Intent(this, VisitorIdentificationActivity.class));
        } else {
            UI.activateKeyboardOnEditText(bodyEditText);
        }
        // The page view is recorded on each start, including starts that redirect to
        // identification.
        UserTracker.pageView("posts/new", "New Post",
            String.format(Locale.US, "/apps/%d/gatherings/%d/posts/new", 2545,
                getActiveGathering().getId()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard raised in onStart or onSubmitPost.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(bodyEditText.getWindowToken(), 0);
        // The dialog is dismissed and nulled here so the task's onPostExecute, which checks for
        // null, finds no dialog after a pause.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void onSubmitPost(View v){
        // Empty text is never sent; the keyboard is raised again instead.
        if (TextUtils.isEmpty(bodyEditText.getText())) {
            UI.activateKeyboardOnEditText(bodyEditText);
        } else {
            new ComposePostTask().execute(new PostParams(bodyEditText.getText().toString()));
        }
    }

    class ComposePostTask extends AsyncTask<PostParams, Void, Integer> {
        Activity activity;
        /**
         * Taken when the task is built on the UI thread and used for strings and the toast, which
         * are still shown after finish().
         */
        Context appContext = getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity = PostComposeActivity.this;
            // Indeterminate (true) and not cancelable (false), so the dialog stays until
            // onPostExecute or onPause dismisses it.
            progressDialog = ProgressDialog.show(PostComposeActivity.this, null, (getString(R.string.saving)+"..."), true, false);
        }
        @Override
        protected Integer doInBackground(PostParams... params) {
            Response response = null;
            // Stays 0 when the request throws, which sends onPostExecute to its default branch.
            int statusCode = 0;
            try {
                URI postsUri = getGatheringConfiguration().getResourceUri("posts");
                response = getActiveGathering().getEndpoint().post(postsUri, GsonRequestBody.createFromObject(params[0]));
                statusCode = response.code();
            } catch (IOException e) {
                Log.printStackTrace(e);
            } finally {
                // The body is closed whenever a response arrived, whatever its status.
                if (response != null) response.body().close();
            }
            return statusCode;
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String message;
            // 200 gives the moderation message and 201 the saved message, both closing the screen;
            // any other code, e.g. 0 after an IOException or 500, shows the error and keeps the
            // text for another try.
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    // Posts need moderation before they are viewable
                    if (activity != null) finish();
                    message = appContext.getResources().getString(R.string.moderated_posts_message);
                    break;
                case HttpURLConnection.HTTP_CREATED:
                    // Posts immediately created and viewable by all
                    if (activity != null) finish();
                    message = appContext.getResources().getString(R.string.post_saved);
                    break;
                default:
                    // Network error or unexpected response
                    message = appContext.getResources().getString(R.string.post_submission_error);
                    break;
            }
            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
        }
    }
}
