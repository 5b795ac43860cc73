/*
 * Swaps a TextView's text with a 300 ms fade to transparent, then sets the new text and fades back
 * in over another 300 ms.
 */
package com.zenmebex.android.widget;

import android.widget.TextView;

class CheckinPromptFadeAnimator {

  private TextView textView;

  CheckinPromptFadeAnimator(TextView textView) {
    this.textView = textView;
  }

  void animate(final String text) {
    textView.animate().alpha(0).setDuration(300).withEndAction(() -> {
      textView.setText(text);
      textView.animate().alpha(1).setDuration(300);
    });
  }
}
