/*
 * Sign-in screen for a visitor. The entered login and password are posted as JSON to "sessions" on
 * a background task. A 201 reply is parsed into a Session, whose login, token and attendee id are
 * passed to the application's identification. The activity then finishes with RESULT_OK. Any
 * failure shows the error text and re-enables the button. An optional "flash_message" extra is
 * shown above the form.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.api.JsonRequestBody;
import com.zenmebex.android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

import okhttp3.Response;

public class VisitorIdentificationActivity extends Activity {
    /**
     * Gson fills this from the 201 reply body by field name. The fields must keep the JSON key
     * names, such as attendee_id.
     */
    static class Session {
        String login;
        String token;
        long attendee_id;
    }

    EditText loginEditText;
    EditText passwordEditText;
    TextView errorTextView;
    View signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_identification);
        loginEditText = (EditText) findViewById(R.id.login_edit_text);
        passwordEditText = (EditText) findViewById(R.id.password_edit_text);
        errorTextView = (TextView) findViewById(R.id.error_text_view);
        signInButton = findViewById(R.id.sign_in_button);
        String flashMessage = getIntent().getStringExtra("flash_message");
        // The flash view stays in its layout state unless the extra is present.
        if (flashMessage != null) {
            TextView flashTextView = (TextView) findViewById(R.id.flash_message_text_view);
            flashTextView.setText(flashMessage);
            flashTextView.setVisibility(View.VISIBLE);
        }
    }

    public void onSignIn(View v) {
        ContentValues values = new ContentValues(2);
        // The login is trimmed, but the password is sent exactly as typed.
        values.put("login", loginEditText.getText().toString().trim());
        values.put("password", passwordEditText.getText().toString());
        // A new task starts on each tap. onPreExecute runs before execute returns and disables the
        // button, so another tap cannot start a second request while one is running.
        new SignInTask().execute(values);
    }

    class SignInTask extends AsyncTask<ContentValues, Void, Session> {
        @Override
        protected void onPreExecute() {
            // Hides any error left from an earlier attempt.
            errorTextView.setVisibility(View.GONE);
            signInButton.setEnabled(false);
        }

        @Override
        protected Session doInBackground(ContentValues... params) {
            Response response = null;
            try {
                response = getGDApplication().getAPIEndpoint().post(URI.create("sessions"), JsonRequestBody.create(params[0]));
                // Only 201 Created counts as success. Any other status, including other 2xx codes,
                // falls through to null.
                if (response.code() == HttpURLConnection.HTTP_CREATED) {
                    return new Gson().fromJson(response.body().string(), Session.class);
                }
            } catch (IOException e) {
                // Network and read errors are logged and also end in null, which onPostExecute
                // shows as the error message.
                Log.printStackTrace(e);
            } finally {
                // The body is closed on every path where a response was received, including after
                // it has been read.
                if (response != null) response.body().close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Session session) {
            // Runs on the main thread. The button is re-enabled whether or not sign-in worked.
            signInButton.setEnabled(true);
            if (session == null) {
                errorTextView.setVisibility(View.VISIBLE);
                return;
            }
            // The session is stored before finishing, so the identification is already
            // authenticated when the caller receives RESULT_OK.
            getGDApplication().getIdentification().authenticate(session.login, session.token, session.attendee_id);
            setResult(RESULT_OK);
            finish();
        }
    }
}
