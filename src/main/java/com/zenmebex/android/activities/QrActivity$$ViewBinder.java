/*
 * Sets QrActivity's four view fields from views looked up by id in the given source and returns an
 * unbinder that nulls them again. Each lookup goes through findRequiredView, and castView converts
 * the view to the field's type; the quoted field name describes the field in any error these
 * raise.
 */
package com.zenmebex.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;

public final class QrActivity$$ViewBinder<T extends QrActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder holds the same target whose fields are filled below.
    InnerUnbinder<T> unbinder = new InnerUnbinder<T>(target);
    View view;
    view = finder.findRequiredView(source, R.id.failure_text_view, "field 'failureTextView'");
    target.failureTextView = finder.castView(view, R.id.failure_text_view, "field 'failureTextView'");
    view = finder.findRequiredView(source, R.id.qr_image_view, "field 'qrImageView'");
    target.qrImageView = finder.castView(view, R.id.qr_image_view, "field 'qrImageView'");
    view = finder.findRequiredView(source, R.id.qr_help_text_view, "field 'qrHelpTextView'");
    target.qrHelpTextView = finder.castView(view, R.id.qr_help_text_view, "field 'qrHelpTextView'");
    view = finder.findRequiredView(source, R.id.qr_progress_bar, "field 'qrProgressBar'");
    target.qrProgressBar = finder.castView(view, R.id.qr_progress_bar, "field 'qrProgressBar'");
    return unbinder;
  }

  protected static final class InnerUnbinder<T extends QrActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Unbinding works once: it nulls target at the end, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.failureTextView = null;
      target.qrImageView = null;
      target.qrHelpTextView = null;
      target.qrProgressBar = null;
      target = null;
    }
  }
}
