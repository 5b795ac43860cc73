/*
 * Cursor adapter that binds columns to views like SimpleCursorAdapter, but first recolours the
 * row's text views from a colour map. Colours are applied on every bind, so a recycled row is
 * recoloured each time it is reused.
 */
package com.zenmebex.android.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.ColorMap.TextColor;
import com.zenmebex.android.util.UI;

import java.util.Map;

public class ColoredCursorAdapter extends SimpleCursorAdapter {
    private final ColorMap colorMap;
    private final Map<Integer, TextColor> textColors;

    public ColoredCursorAdapter(ColorMap colorMap, Map<Integer, TextColor> textColors, Context context, int layout,
                                Cursor cursor, String[] from, int[] to) {
        // Flag 0 registers no content observer, so the list only changes when the caller swaps in
        // a new cursor.
        super(context, layout, cursor, from, to, 0);
        this.colorMap = colorMap;
        this.textColors = textColors;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Colours are set before the base class binds the text.
        UI.setTextColors(colorMap, view, textColors);
        super.bindView(view, context, cursor);
    }
}
