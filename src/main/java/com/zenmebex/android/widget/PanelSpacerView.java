/*
 * Empty panel that only takes up vertical space: its height is the "height" setting in dp, which
 * must be present.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;

public class PanelSpacerView extends PanelView {

  public PanelSpacerView(Context context, PhonePanel panel, ViewGroup parent, ColorMap colorMap) {
    super(context, panel, parent, colorMap);
    setHeightInPixels(UI.dpToPx(context, getSettingValue("height").getAsInt()));
  }
}
