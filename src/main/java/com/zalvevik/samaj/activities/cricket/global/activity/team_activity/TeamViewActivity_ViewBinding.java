/*
 * Binds eight view fields of TeamViewActivity and later clears them. The one-argument constructor
 * uses the activity's whole window as the root and delegates to the two-argument one. That one
 * finds each id and casts it to the field's type. unbind nulls the same eight fields and drops the
 * target.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.team_activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvevik.samaj.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TeamViewActivity_ViewBinding implements Unbinder {
  private TeamViewActivity target;

  @UiThread
  public TeamViewActivity_ViewBinding(TeamViewActivity target) {
    // The lookups search the window's decor view. The activity's content view must therefore
    // already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeamViewActivity_ViewBinding(TeamViewActivity target, View source) {
    this.target = target;

    // Each required lookup throws if its id is missing under source or has another type; the
    // quoted field name appears in the error.
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBar'", AppBarLayout.class);
    target.imgBlurBackground = Utils.findRequiredViewAsType(source, R.id.imgBlurBackground, "field 'imgBlurBackground'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.collapsing_toolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsing_toolbar'", CollapsingToolbarLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.circle_image = Utils.findRequiredViewAsType(source, R.id.circle_image, "field 'circle_image'", CircleImageView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamViewActivity target = this.target;
    // unbind works once: target is cleared on the next line, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBar = null;
    target.imgBlurBackground = null;
    target.name = null;
    target.location = null;
    target.collapsing_toolbar = null;
    target.image = null;
    target.circle_image = null;
    target.edit = null;
  }
}
