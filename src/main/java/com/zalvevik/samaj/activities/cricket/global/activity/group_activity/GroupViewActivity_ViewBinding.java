/*
 * Butter Knife view binding for GroupViewActivity. The constructors find the name, location, round
 * image, edit icon and image views in the source view and assign them to the activity's fields. By
 * default the source is the window's decor view. A missing required view fails with the quoted
 * field description. unbind sets those fields and the stored target to null, so a second unbind
 * throws IllegalStateException.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.group_activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvevik.samaj.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class GroupViewActivity_ViewBinding implements Unbinder {
  private GroupViewActivity target;

  @UiThread
  public GroupViewActivity_ViewBinding(GroupViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupViewActivity_ViewBinding(GroupViewActivity target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.circle_image = Utils.findRequiredViewAsType(source, R.id.circle_image, "field 'circle_image'", CircleImageView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.location = null;
    target.circle_image = null;
    target.edit = null;
    target.image = null;
  }
}
