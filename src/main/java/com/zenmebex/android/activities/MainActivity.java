package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zenmebex.android.Activity;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.util.PreferencesHelper;

public class MainActivity extends Activity {
    static final int REQUEST_LANGUAGE = 1;
    static final int REQUEST_APP_LEAD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language = getGDApplication().getPreferences().getString("language", null);
        if (language != null) {
            LanguageSelectionActivity.setLanguage(this, language);
        }
        if (savedInstanceState == null) {
            startService(new Intent(this, GatheringSyncService.class));
            next();
        }
    }

    void next() {
        PreferencesHelper preferences = getGDApplication().getPreferences();
        if (getAppConfiguration().getSupportedLanguages().size() > 0 && !preferences.getBoolean("language_chosen", false)) {
            startActivityForResult(new Intent(this, LanguageSelectionActivity.class), REQUEST_LANGUAGE);
        } else if (getAppConfiguration().getAppLeadUri() != null && !preferences.getBoolean("app_lead_submitted", false)) {
            startActivityForResult(new Intent(this, AppLeadActivity.class), REQUEST_APP_LEAD);
        } else {
            openHome();
        }
    }

    void openHome() {
        startActivity(new Intent(this, HomePhonePanelActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_APP_LEAD) {
            openHome();
        } else if (resultCode == RESULT_OK) {
            next();
        } else {
            finish();
        }
    }
}
