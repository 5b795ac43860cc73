/*
 * Describes how one cursor column is shown inside a container view. addAndBindView reads the
 * column's value, finds the container by viewGroupId inside the parent, and asks the subclass to
 * create a view. It may insert a divider, then has the subclass bind the value and appends the
 * view. Subclasses supply createView and bindView, and may override addAndBindView to skip a
 * field.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

public abstract class FieldDescriptor {
    protected final String field;
    protected final int viewGroupId;

    public FieldDescriptor(String field, int viewGroupId) {
        this.field = field;
        this.viewGroupId = viewGroupId;
    }

    public String getColumnName() {
        return field;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup parent);

    protected abstract void bindView(Context context, GatheringDesign gatheringDesign, View view, String value);

    /**
     * Returns whether a view was added, and this base version always adds one. The cursor must
     * already sit on the row to show.
     */
    public boolean addAndBindView(Context context, GatheringDesign gatheringDesign,
                                  ViewGroup parentView, CursorHelper cursor, boolean renderSeparator) {
        String value = cursor.getString(getColumnName());
        ViewGroup viewGroup = (ViewGroup) parentView.findViewById(viewGroupId);
        // The container is passed as parent only for layout params. Nothing is attached until the
        // view is bound.
        View view = createView(LayoutInflater.from(context), viewGroup);

        // A divider goes only between entries. The first view in an empty container gets none, so
        // three fields in one container get two dividers.
        if (renderSeparator && viewGroup.getChildCount() > 0) {
            LinearLayout divider = new LinearLayout(context);
            // The line is inset 4dp on each side by padding its wrapper. The line itself spans the
            // wrapper's full width at the list_divider_height thickness.
            divider.setPadding(UI.dpToPx(context, 4), 0, UI.dpToPx(context, 4), 0);
            View dividerView = new View(context);
            dividerView.setBackgroundColor(context.getResources().getColor(R.color.list_divider));
            divider.addView(dividerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.list_divider_height)));
            viewGroup.addView(divider);
        }

        bindView(context, gatheringDesign, view, value);
        viewGroup.addView(view);
        return true;
    }
}
