/*
 * Fills a fixed set of TextViews inside one view from the first row of a cursor, as a list adapter
 * would for a single item. columns[i] goes into the view with id viewIds[i]. Both arrays must line
 * up, and viewIds must be at least as long as columns.
 */
package com.zenmebex.android.util;

import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.ColorMap;

import java.util.Map;

public class SimpleViewAdapter {
    private final ViewGroup view;
    private final ColorMap colors;
    private final Map<Integer, ColorMap.TextColor> textColors;
    private final String[] columns;
    private final int[] viewIds;

    public SimpleViewAdapter(Context context, ViewGroup view, ColorMap colors, Map<Integer, ColorMap.TextColor> textColors,
                             String[] columns, int[] viewIds) {
        this.view = view;
        this.colors = colors;
        this.textColors = textColors;
        this.columns = columns;
        this.viewIds = viewIds;
    }

    public void swapCursor(Cursor cursor) {
        // A null or empty cursor sets every mapped view's text to null instead of leaving stale
        // values.
        boolean hasRow = cursor != null && cursor.moveToFirst();
        for (int i = 0; i < columns.length; i++) {
            TextView textView = (TextView) view.findViewById(viewIds[i]);
            textView.setText(hasRow ? cursor.getString(cursor.getColumnIndex(columns[i])) : null);
        }
        // Colors are applied again to the whole view tree on each swap. TextViews missing from
        // textColors get BODY.
        UI.setTextColors(colors, view, textColors);
    }
}
