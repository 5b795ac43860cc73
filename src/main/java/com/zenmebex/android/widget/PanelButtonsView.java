/*
 * Lays out the panel's "features" setting as a grid of buttons, four per row: a new horizontal row
 * starts at every index divisible by COLUMNS, so seven features make rows of four and three. Each
 * button is a quarter of the screen width and 100 dp high, and finds its feature by name in the
 * active gathering's configuration.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;
import com.google.gson.JsonArray;

public class PanelButtonsView extends PanelView {

  static final int COLUMNS = 4;

  public PanelButtonsView(Context context, PhonePanel panel, ViewGroup parent, ColorMap colorMap) {
    super(context, panel, parent, colorMap);
    setupBackground(this);
    JsonArray features = getSettingValue("features").getAsJsonArray();
    int width = getResources().getDisplayMetrics().widthPixels / COLUMNS;
    int height = UI.dpToPx(context, 100);
    LinearLayout row = null;
    for (int i = 0; i < features.size(); i++) {
      if (i % COLUMNS == 0) {
        row = new LinearLayout(context);
        addView(row);
      }
      PanelButtonView button = new PanelButtonView(context,
          ((Activity) context).getActiveGathering().getConfiguration().getFeatures()
              .get(features.get(i).getAsString()), primaryTextColor);
      button.setSize(width, height);
      row.addView(button);
    }
  }
}
