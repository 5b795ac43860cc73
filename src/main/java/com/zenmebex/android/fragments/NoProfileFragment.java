/*
 * Builds the screen shown when no profile is available. If the identification is authenticated, it
 * reveals the logout button and shows the logged-in text with the login. Its click listener
 * resigns the identification, starts MainActivity and finishes the current activity. Next, every
 * cached field descriptor adds and binds its view inside the unlabeled_fields group. The
 * descriptor list is static, so it is built on the first onCreateView in the process and then
 * reused.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.MainActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.descriptors.LanguageSelectorFieldDescriptor;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;
import java.util.List;

public class NoProfileFragment extends Fragment {
	static List<FieldDescriptor> fieldDescriptors;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.no_profile_view, container, false);

		if (getGDApplication().getIdentification().isAuthenticated()) {
			// The view with id logout_button is made visible, while the click listener below is
			// attached to the view with id button.
			View logoutButton = view.findViewById(R.id.logout_button);
			logoutButton.setVisibility(View.VISIBLE);
			TextView textView = (TextView) view.findViewById(R.id.value);
			UI.setTextColor(getGatheringDesign().getColors(), textView, ColorMap.TextColor.BODY);
			String login = getGDApplication().getIdentification().getLogin();
			StringBuilder result = new StringBuilder();
			result.append(getResources().getString(R.string.logged_in_as));
			// The space and newline put the login on its own line under the label.
			result.append(" \n");
			result.append(login);
			textView.setText(result.toString());
			textView.setGravity(Gravity.CENTER_VERTICAL);
			view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getGDApplication().resignIdentification();
					startActivity(new Intent(getActivity(), MainActivity.class));
					getActivity().finish();
				}
			});
		}

		// Filled only once; later changes to the preference or the supported languages do not add
		// or remove the selector for this process.
		if (fieldDescriptors == null) {
			fieldDescriptors = new ArrayList<FieldDescriptor>(1);
			// A language selector is added only when at least one supported language exists and
			// the language_chosen preference is true.
			if (getAppConfiguration().getSupportedLanguages().size() > 0 && getGDApplication().getPreferences().getBoolean("language_chosen", false)) {
				FieldDescriptor languageFieldDescriptor = new LanguageSelectorFieldDescriptor("language", R.id.unlabeled_fields);
				fieldDescriptors.add(languageFieldDescriptor);
			}
		}

		ViewGroup group = (ViewGroup) view.findViewById(R.id.unlabeled_fields);		
		for (FieldDescriptor descriptor : fieldDescriptors) {
			// Each descriptor inflates its own view into the group; null and false are passed as
			// the last two arguments.
			descriptor.addAndBindView(getActivity(), getGatheringDesign(), group, null, false);
		}				
		return view;
	}

}
