/*
 * Looks up the four views TabBarActivity declares, casts each to its field type and stores it on
 * the activity, then returns an unbinder that clears those same fields. Every lookup is required,
 * so bind fails when the layout lacks any of the four ids. An unbinder may be used once per bind.
 */
package com.zenmebex.android.activities;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;

public class TabBarActivity$$ViewBinder<T extends TabBarActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'viewPager'");
    target.viewPager = (ViewPager) finder.castView(view, R.id.container, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = (TabLayout) finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.action_button, "field 'actionButton'");
    target.actionButton = (FloatingActionButton) finder.castView(view, R.id.action_button, "field 'actionButton'");
    return unbinder;
  }

  /**
   * Kept as a separate protected step so a subclass can return its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends TabBarActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds the target already null and throws instead of clearing the fields
      // again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the four fields bind set, so the activity stops holding its views.
     */
    protected void unbind(T target) {
      target.viewPager = null;
      target.toolbar = null;
      target.tabLayout = null;
      target.actionButton = null;
    }
  }
}
