/*
 * Shows the profile feature screen: it passes the superclass the key "profile" and a flag, then
 * fills the profile container with a NoProfileFragment.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;
import com.zenmebex.android.fragments.NoProfileFragment;

public class ProfileFeatureActivity extends FeatureActivity {
    public ProfileFeatureActivity() {
        super("profile", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_feature);

        // This is skipped on recreation because the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.profile_container, new NoProfileFragment()).commit();
        }
    }
}
