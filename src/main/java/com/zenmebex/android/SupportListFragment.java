/*
 * Base list fragment that reaches shared app state through its hosting activity. Each getter casts
 * the activity's application to Application and walks down to the active Gathering, its
 * configuration, its design and its messages feature. onCreateView inflates a basic list layout
 * and tints the empty-state text with the gathering's body text colour.
 */
package com.zenmebex.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.data.configuration.MessagesFeature;
import com.zenmebex.android.util.UI;

public class SupportListFragment extends android.support.v4.app.ListFragment {
    /**
     * Valid only while the fragment is attached, since getActivity() returns null before attach
     * and after detach.
     */
    public Application getGDApplication() {
        return (Application) getActivity().getApplication();
    }

    protected AppConfiguration getAppConfiguration() {
        return getGDApplication().getAppConfiguration();
    }

    protected Gathering getGathering() {
        return getGDApplication().getActiveGathering();
    }

    protected GatheringConfiguration getGatheringConfiguration() {
        return getGathering().getConfiguration();
    }

    protected GatheringDesign getGatheringDesign() {
        return getGathering().getDesign();
    }

    protected MessagesFeature getMessagesFeature() {
        // Looks up the feature stored under the key "messages" and casts it, so an entry of
        // another type would throw ClassCastException.
        return (MessagesFeature) getGatheringConfiguration().getFeatures().get("messages");
    }

    protected int generateLoaderId() {
        // Delegates to the host activity, which must be the project's Activity subclass or the
        // cast fails.
        return ((Activity) getActivity()).generateLoaderId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.basic_list_fragment, container, false);
        // android.R.id.empty is the view ListFragment shows in place of the list when it has no
        // items.
        TextView emptyText = (TextView) result.findViewById(android.R.id.empty);

        UI.setTextColor(getGatheringDesign().getColors(), emptyText, ColorMap.TextColor.BODY);

        return result;
    }
}
