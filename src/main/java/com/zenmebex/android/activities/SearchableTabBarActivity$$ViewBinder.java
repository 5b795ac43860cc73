/*
 * Extends TabBarActivity's binder to also bind viewAnimator: bind reuses the parent's bindings and
 * adds this field, and createUnbinder supplies this class's InnerUnbinder, the type bind casts the
 * parent's result to.
 */
package com.zenmebex.android.activities;

import android.view.View;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zenmebex.android.R;

public class SearchableTabBarActivity$$ViewBinder<T extends SearchableTabBarActivity>
    extends TabBarActivity$$ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.view_animator, "field 'viewAnimator'");
    target.viewAnimator = finder.castView(view, R.id.view_animator, "field 'viewAnimator'");
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SearchableTabBarActivity> extends TabBarActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);
      // The parent's fields are cleared first, then viewAnimator.
      target.viewAnimator = null;
    }
  }
}
