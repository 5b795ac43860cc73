/*
 * Base for vertical announcement layouts: the constructor sets the orientation and then calls
 * buildView, so subclasses build their children before their own field initializers have run;
 * bindView later fills those children from a cursor row.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.CursorHelper;

public abstract class AnnouncementView extends LinearLayout {

  public AnnouncementView(Context context) {
    super(context);
    setOrientation(VERTICAL);
    buildView();
  }

  protected abstract void buildView();

  public abstract void bindView(CursorHelper helper);

  public abstract void setColors(ColorMap colors);
}
