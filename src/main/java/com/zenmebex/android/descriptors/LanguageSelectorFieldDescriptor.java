/*
 * Renders a language row in an edit form: a fixed "edit" label that opens
 * LanguageSelectionActivity when tapped. The row holds no editable value, so the save, restore and
 * field-value hooks carry nothing. addAndBindView builds, decorates and attaches the view itself,
 * using the inherited viewGroupId and createView.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.LanguageSelectionActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.HashMap;
import java.util.Map;

public class LanguageSelectorFieldDescriptor extends EditFieldDescriptor {

    public LanguageSelectorFieldDescriptor(String field, int viewID) {
        super(field, R.layout.edit_language_descriptor, viewID);
    }

    @Override
    protected void bindView(Context context, GatheringDesign gatheringDesign, View view, String value) {
        // The passed value is not used here; the whole row serves only as a launcher for the
        // selection screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, LanguageSelectionActivity.class));
            }
        });
    }

    @Override
    public String getColumnName() {
        return "full_name";
    }

    @Override
    public Object getFieldValue() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public boolean addAndBindView(Context context, GatheringDesign gatheringDesign,
                               ViewGroup parentView, CursorHelper cursor, boolean renderSeparator) {
        String value = context.getResources().getString(R.string.edit);
        // If parentView has no view with viewGroupId, viewGroup is null and the calls that follow
        // throw.
        ViewGroup viewGroup = (ViewGroup) parentView.findViewById(viewGroupId);
        View view = createView(LayoutInflater.from(context), viewGroup);

        // A divider is added only between rows: even when renderSeparator is true, it is skipped
        // before the first child, so a group never starts with a line.
        if (renderSeparator && viewGroup.getChildCount() > 0) {
            LinearLayout divider = new LinearLayout(context);
            // The wrapper insets the line by 4 on each side via UI.dpToPx; the inner view spans
            // the full width at list_divider_height pixels in the list_divider color.
            divider.setPadding(UI.dpToPx(context, 4), 0, UI.dpToPx(context, 4), 0);
            divider.setOrientation(LinearLayout.VERTICAL);
            int dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.list_divider_height);
            int dividerColor = context.getResources().getColor(R.color.list_divider);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);

            View dividerView = new View(context);
            dividerView.setBackgroundColor(dividerColor);
            dividerView.setLayoutParams(params);
            divider.addView(dividerView);
            viewGroup.addView(divider);
        }

        bindView(context, gatheringDesign, view, value);
        viewGroup.addView(view);

        // The context must be the app's Activity subclass, whose gathering design supplies the
        // palette: label gets the tertiary text color and edit_label gets the action color.
        Activity activity = (Activity) context;
        Map<Integer, ColorMap.TextColor> textColors = new HashMap<>();
        textColors.put(R.id.label, ColorMap.TextColor.TERTIARY);
        textColors.put(R.id.edit_label, ColorMap.TextColor.ACTION);

        UI.setTextColors(activity.getGatheringDesign().getColors(), view, textColors);
        // Always reports that a row was added.
        return true;
    }
}
