package com.zenmebex.android;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.data.configuration.HomeFeature;

public class Fragment extends android.support.v4.app.Fragment {
    public Application getGDApplication() {
        return (Application) getActivity().getApplication();
    }

    protected AppConfiguration getAppConfiguration() {
        return getGDApplication().getAppConfiguration();
    }

    protected Gathering getActiveGathering() {
        return getGDApplication().getActiveGathering();
    }

    protected GatheringDesign getGatheringDesign() {
        return getActiveGathering().getDesign();
    }

    protected HomeFeature getHomeFeature() {
        return ((Activity) getActivity()).getHomeFeature();
    }

    protected int generateLoaderId() {
        return ((Activity) getActivity()).generateLoaderId();
    }
}
