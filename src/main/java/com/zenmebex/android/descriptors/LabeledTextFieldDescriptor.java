/*
 * Shows a cursor column as a row with a label, the value and an icon, inflated from one shared
 * layout. The label is colored tertiary and the value with textColor. When hideUnlessPresent is
 * set, a null or empty value adds nothing and returns false, so callers can tell that no row was
 * added.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.HashMap;
import java.util.Map;

public class LabeledTextFieldDescriptor extends FieldDescriptor {
    /**
     * label and icon are resource ids, passed as they are to setText and setImageResource.
     */
    protected final int label;
    protected final boolean hideUnlessPresent;
    protected final int icon;
    /**
     * Defaults to BODY. It is protected and not final, so subclasses can give the value text
     * another color before binding.
     */
    protected ColorMap.TextColor textColor = ColorMap.TextColor.BODY;

    public LabeledTextFieldDescriptor(String field, int label, int viewGroupId, boolean hideUnlessPresent, int icon) {
        super(field, viewGroupId);
        this.label = label;
        this.hideUnlessPresent = hideUnlessPresent;
        this.icon = icon;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.labeled_text_descriptor, parent, false);
    }

    @Override
    protected void bindView(Context context, GatheringDesign gatheringDesign, View view, String value) {
        ((TextView) view.findViewById(R.id.label)).setText(label);
        ((TextView) view.findViewById(R.id.value)).setText(value);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);

        // Only the label and value ids are listed. UI.setTextColors colors any other TextView in
        // the layout with BODY.
        Map<Integer, ColorMap.TextColor> textColors = new HashMap<>();
        textColors.put(R.id.label, ColorMap.TextColor.TERTIARY);
        textColors.put(R.id.value, textColor);
        UI.setTextColors(gatheringDesign.getColors(), view, textColors);
    }

    @Override
    public boolean addAndBindView(Context context, GatheringDesign gatheringDesign,
                                  ViewGroup parentView, CursorHelper cursor, boolean renderSeparator) {
        // The check runs before the base method reads the column and adds anything, so a skipped
        // field leaves neither its row nor a divider behind. Later fields then count their
        // dividers from what was really added.
        if (hideUnlessPresent && TextUtils.isEmpty(cursor.getString(getColumnName()))) {
            return false;
        }
        return super.addAndBindView(context, gatheringDesign, parentView, cursor, renderSeparator);
    }
}
