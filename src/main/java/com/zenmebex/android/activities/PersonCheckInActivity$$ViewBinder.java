/*
 * Binds the check-in activity's barcode scanner view and event layout into the target's fields by
 * id. Each view is found through the Finder and cast before it is assigned. The returned unbinder
 * later nulls those same two fields.
 */
package com.zenmebex.android.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;
import com.journeyapps.barcodescanner.BarcodeView;

public class PersonCheckInActivity$$ViewBinder<T extends PersonCheckInActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the target field, so any lookup or cast error points at the
    // field that failed.
    view = finder.findRequiredView(source, R.id.scanner, "field 'scanner'");
    target.scanner = (BarcodeView) finder.castView(view, R.id.scanner, "field 'scanner'");
    view = finder.findRequiredView(source, R.id.event_view, "field 'eventView'");
    target.eventView = (LinearLayout) finder.castView(view, R.id.event_view, "field 'eventView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PersonCheckInActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks bindings already released, so unbind succeeds once and any later call
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.scanner = null;
      target.eventView = null;
    }
  }
}
