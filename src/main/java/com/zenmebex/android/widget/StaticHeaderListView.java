/*
 * Renders each adapter row directly as child views of this layout, with no scrolling or view
 * recycling, optionally preceded by a coloured header and followed by a footer, with a divider
 * line between rows. setAdapter registers an AdapterDataSetObserver and runs it at once, and every
 * later data change makes it remove all children and build them again. The header title, icon,
 * colours, footer, row cap and divider colour are read only during that rebuild, so changes to
 * them appear on the next setAdapter call or data change. Each row sits in a clickable wrapper
 * that reports its position and item id to an OnListItemClickListener.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.UI;

public class StaticHeaderListView extends LinearLayout {

    /**
     * Shown alone when the adapter is empty; otherwise it comes after the last row, behind a
     * divider.
     */
    View footer;
    String headerTitle;
    Integer headerIconId;
    ColorMap colors;

    ListAdapter adapter;
    DataSetObserver dataSetObserver;
    OnListItemClickListener onItemClickListener;

    /**
     * Caps the rows that are built. With 5 items and a cap of 3, rows 0 to 2 and two dividers are
     * added. A cap of 0 or less adds no rows, but the header and footer still appear when the
     * adapter is not empty.
     */
    int maxCountToShow = Integer.MAX_VALUE;
    /**
     * -1 means no override, so the resource colour is used. Because -1 as a colour int is
     * 0xFFFFFFFF (opaque white), passing that colour also leaves the resource colour in place.
     */
    int dividerOverride = -1;

    public StaticHeaderListView(Context context) {
        super(context);
    }

    public StaticHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerColorOverride(int dividerColorOverride) {
        this.dividerOverride = dividerColorOverride;
    }

    public void setMaxCountToShow(int maxCountToShow) {
        this.maxCountToShow = maxCountToShow;
    }

    public void setFooter(View footer) {
        // Takes the old footer out only if it is attached. The new footer is not added here; the
        // next rebuild adds it.
        if ((this.footer != null) && (this.footer.getParent() != null)) {
            removeView(this.footer);
        }
        this.footer = footer;
    }

    public Activity getActivity() {
        // The cast needs the context to be the app's own Activity type, otherwise it throws
        // ClassCastException.
        return (Activity) getContext();
    }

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

    public void setHeaderAndBorder(String title, ColorMap colors, int headerIconId) {
        this.headerTitle = title;
        this.colors = colors;
        // The int is boxed into the Integer field; a non-null value makes the rebuild add an icon.
        this.headerIconId = headerIconId;
    }

    /**
     * Leaves headerIconId as it was, so an icon set by the three-argument overload stays.
     */
    public void setHeaderAndBorder(String title, ColorMap colors) {
        this.headerTitle = title;
        this.colors = colors;
    }

    public void setAdapter(ListAdapter adapter) {
        // One observer is created lazily and reused for every adapter this view gets.
        if (dataSetObserver == null) {
            dataSetObserver = new AdapterDataSetObserver();
        }
        // Unregistering from the old adapter stops its changes from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        // The adapter must not be null, since it is used here and again in onChanged.
        this.adapter.registerDataSetObserver(dataSetObserver);
        // Building the children right away means rows appear without waiting for the adapter to
        // report a change.
        dataSetObserver.onChanged();
    }

    public void setOnItemClickListener(OnListItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public Object getItemAtPosition(int position) {
        // Positions beyond the count are passed to the adapter unchecked.
        if (adapter == null || position < 0) {
            return null;
        } else {
            return adapter.getItem(position);
        }
    }

    public static class SimpleCursorAdapter extends android.support.v4.widget.SimpleCursorAdapter {

        /**
         * Keeps the column names so that indices can be looked up again for each new cursor.
         */
        final String[] originalFrom;

        public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            // Flags of 0 register no content observer on the cursor.
            this(context, layout, c, from, to, 0);
        }

        public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            originalFrom = from;
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            if (cursor != null) {
                int count = originalFrom.length;
                // The index array is reallocated only when its length differs from the name count.
                if ((mFrom == null) || (mFrom.length != count)) {
                    mFrom = new int[count];
                }
                for (int i = 0; i < count; i++) {
                    // Throws IllegalArgumentException if the new cursor has no column of that
                    // name.
                    mFrom[i] = cursor.getColumnIndexOrThrow(originalFrom[i]);
                }
            } else {
                mFrom = null;
            }

            return super.swapCursor(cursor);
        }
    }

    class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Clearing everything, including the footer, stops repeated changes from stacking
            // duplicate views. It also detaches the footer so it can be added again without an
            // already-has-a-parent error.
            removeAllViews();
            final int itemCount = adapter.getCount();
            // empty
            if (itemCount <= 0) {
                if (footer != null) {
                    addView(footer);
                }
                return;
            }

            // header and border
            if (headerTitle != null) {
                LinearLayout header = new LinearLayout(getContext());
                header.setOrientation(HORIZONTAL);
                header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // This minimum is in raw pixels, while the icon size below is converted from dp.
                header.setMinimumHeight(28);
                LayoutParams headerImageIconParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                headerImageIconParams.width = UI.dpToPx(getContext(), 28);
                headerImageIconParams.height = UI.dpToPx(getContext(), 28);
                headerImageIconParams.gravity = Gravity.CENTER;

                UI.addHeaderStyle(header, colors);

                TextView headerText = new TextView(getContext());
                headerText.setTextSize(16);
                headerText.setText(headerTitle);
                headerText.setPadding(UI.dpToPx(getContext(),8), UI.dpToPx(getContext(),4), 0, UI
                        .dpToPx(getContext(),4));

                // Gray text on a light header and white on a dark one. The same colour tints the
                // icon through SRC_ATOP, so the icon matches the text.
                int headerTextColor = UI.isLightColor(colors.getColor("header")) ? R.color.gray
                        : R.color.white;
                headerText.setTextColor(getResources().getColor(headerTextColor));

                if (headerIconId != null) {
                    ImageView headerIconImage = new ImageView(getContext());
                    headerIconImage.setLayoutParams(headerImageIconParams);
                    headerIconImage.setPadding(UI.dpToPx(getContext(), 5), 5, 0, UI
                            .dpToPx(getContext(), 2));
                    headerIconImage.setImageResource(headerIconId);
                    headerIconImage.getDrawable().setColorFilter(getResources().getColor(headerTextColor), PorterDuff.Mode.SRC_ATOP);
                    header.addView(headerIconImage);
                }

                // The icon is added first, so it sits to the left of the title.
                header.addView(headerText);
                addView(header);
            }

            // options for items
            int separatorHeight = getResources().getDimensionPixelSize(
                    R.dimen.list_divider_height);
            int separatorColor = getResources().getColor(R.color.list_divider);
            if (dividerOverride != -1) {
                separatorColor = dividerOverride;
            }
            // A single params object is shared by every divider.
            ViewGroup.LayoutParams separatorParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, separatorHeight);

            // actual adding items
            for (int position = 0; position < itemCount; position++) {
                if (position >= maxCountToShow) {
                    break;
                }
                // Dividers go only between rows, never before the first one.
                if (position > 0) {
                    View separator = new View(getContext());
                    separator.setId(R.id.separator_line);
                    separator.setBackgroundColor(separatorColor);
                    separator.setLayoutParams(separatorParams);
                    addView(separator);
                }

                final int finalPosition = position;
                LinearLayout layout = new LinearLayout(getContext());
                // The listener is read at click time, so one set after the rows were built still
                // receives clicks. It receives the wrapper view, not the adapter's row view.
                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onListItemClick(StaticHeaderListView.this, v,
                                    finalPosition,
                                    adapter.getItemId(finalPosition));
                        }
                    }
                });
                addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // A null convertView makes the adapter build a new row view on every rebuild.
                layout.addView(adapter.getView(position, null, StaticHeaderListView.this));
            }
            if (footer != null) {
                View separator = new View(getContext());
                separator.setId(R.id.separator_line);
                separator.setBackgroundColor(separatorColor);
                separator.setLayoutParams(separatorParams);
                addView(separator);
                addView(footer);
            }
        }

    }

    /**
     * Receives this view, the clicked row wrapper, the row position and the adapter's id for that
     * position.
     */
    public static interface OnListItemClickListener {

        public void onListItemClick(StaticHeaderListView parent, View view, int position, long itemId);
    }


}
