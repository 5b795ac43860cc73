/*
 * Centered title block on the panel background with 8 dp padding: a bold 20 dp line from the
 * line_one setting above a normal 14 dp line from line_two, both in the primary text color.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;

public class PanelTitleView extends PanelView {

  public PanelTitleView(Context context, PhonePanel panel, ViewGroup parent, ColorMap colorMap) {
    super(context, panel, parent, colorMap);
    int padding = UI.dpToPx(context, 8);
    setPadding(padding, padding, padding, padding);
    setupBackground(this);
    addLine("line_one", 20, Typeface.BOLD);
    addLine("line_two", 14, Typeface.NORMAL);
  }

  void addLine(String setting, float size, int style) {
    // A missing setting skips its line, so a panel with neither setting shows only its padded
    // background.
    if (getSettingValue(setting) == null) return;
    TextView textView = new TextView(getContext());
    textView.setGravity(Gravity.CENTER);
    textView.setTextColor(primaryTextColor);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    textView.setTypeface(null, style);
    textView.setText(getSettingValue(setting).getAsString());
    addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }
}
