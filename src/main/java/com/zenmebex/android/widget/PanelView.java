/*
 * Base for home-screen panels: the constructor copies the panel's settings, works out its
 * background color, opacity and text color, then adds itself to the parent at full width and
 * content height. Subclasses read settings through getSettingValue, paint backgrounds with
 * setupBackground and fix a height with setHeightInPixels, which relies on the layout params that
 * parent.addView set.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PanelView extends LinearLayout {

  PhonePanel myPanel;
  JsonObject panelSettings;
  ColorMap colorMap;
  String background_color;
  int alpha;
  int primaryTextColor;

  public PanelView(Context context) {
    super(context);
  }

  public PanelView(Context context, PhonePanel panel, ViewGroup parent, ColorMap colorMap) {
    super(context);
    myPanel = panel;
    panelSettings = panel.settings;
    this.colorMap = colorMap;
    // Without a background_color setting the theme's bg color is formatted as AARRGGBB hex, so
    // 0xFFE3F2FD becomes "#FFE3F2FD", which Color.parseColor reads back.
    background_color = getSettingValue("background_color") != null
        ? getSettingValue("background_color").getAsString()
        : String.format("#%08X", colorMap.getColor("bg"));
    alpha = getSettingValue("alpha") != null ? getSettingValue("alpha").getAsInt() : 255;
    primaryTextColor = colorMap.getColor(ColorMap.TextColor.PRIMARY.colorName);
    setOrientation(VERTICAL);
    parent.addView(this, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  }

  JsonElement getSettingValue(String name) {
    // Each setting is an object whose value sits under "value"; an absent name gives null.
    JsonObject setting = (JsonObject) panelSettings.get(name);
    return setting == null ? null : setting.get("value");
  }

  int getPanelBackgroundColor() {
    return Color.parseColor(background_color);
  }

  void setupBackground(View view) {
    view.setBackgroundColor(getPanelBackgroundColor());
    view.getBackground().setAlpha(alpha);
  }

  int getLeftHeaderDrawable() {
    return R.drawable.panel_left_header;
  }

  void setHeightInPixels(int height) {
    ViewGroup.LayoutParams params = getLayoutParams();
    params.height = height;
    setLayoutParams(params);
  }
}
