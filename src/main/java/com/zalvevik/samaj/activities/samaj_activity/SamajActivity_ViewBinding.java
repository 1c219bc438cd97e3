/*
 * Copies SamajActivity's app bar, toolbar and collapsing toolbar from a view tree into its fields,
 * and clears them again on unbind. The one-argument constructor searches the window's decor view;
 * the other searches a given root. A missing view, or one of the wrong type, makes a lookup throw,
 * and the quoted field name appears in that error. Because unbind clears target first, a second
 * call throws.
 */
package com.zalvevik.samaj.activities.samaj_activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvevik.samaj.R;

/**
 * Binds SamajActivity's app bar, toolbar and collapsing toolbar. unbind undoes this and may run only once.
 */
public class SamajActivity_ViewBinding implements Unbinder {
  private SamajActivity target;

  @UiThread
  public SamajActivity_ViewBinding(SamajActivity target) {
    // Searches the whole window, including the toolbar area.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SamajActivity_ViewBinding(SamajActivity target, View source) {
    this.target = target;

    target.appBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.collapsing_toolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsing_toolbar'", CollapsingToolbarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SamajActivity target = this.target;
    // A second unbind call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBar = null;
    target.toolbar = null;
    target.collapsing_toolbar = null;
  }
}
