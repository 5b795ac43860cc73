package com.zenmebex.android;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.data.configuration.HomeFeature;
import com.zenmebex.android.data.configuration.RegistrationFeature;

public class Activity extends AppCompatActivity {
    int loaderCount;

    public Application getGDApplication() {
        return (Application) getApplication();
    }

    public AppConfiguration getAppConfiguration() {
        return getGDApplication().getAppConfiguration();
    }

    public Gathering getActiveGathering() {
        return getGDApplication().getActiveGathering();
    }

    public GatheringConfiguration getGatheringConfiguration() {
        return getActiveGathering().getConfiguration();
    }

    public GatheringDesign getGatheringDesign() {
        return getActiveGathering().getDesign();
    }

    public HomeFeature getHomeFeature() {
        return (HomeFeature) getGatheringConfiguration().getFeatures().get("home");
    }

    public RegistrationFeature getRegistrationFeature() {
        return (RegistrationFeature) getGatheringConfiguration().getFeatures().get("registration");
    }

    public int generateLoaderId() {
        return ++loaderCount;
    }

    public View getAboveContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }
}
