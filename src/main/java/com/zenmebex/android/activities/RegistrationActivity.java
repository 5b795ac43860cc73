/*
 * Shows the registration feature's link in the browser screen and reports the screen to tracking
 * as the feature type followed by "/show".
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

public class RegistrationActivity extends BrowserActivity {

    public RegistrationActivity() {
        super("registration", true);
    }

    @Override
    String getTrackingScreen() {
        return String.format("%s/show", featureType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUrl(getRegistrationFeature().getLink());
    }
}
