/*
 * Platform ViewFlipper subclass offering only the constructor used when inflating from XML.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ViewFlipper extends android.widget.ViewFlipper {

  public ViewFlipper(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
