/*
 * Binds five views of TeamSelectionViewActivity's layout into its fields by id, and unbind clears
 * them again. Each lookup throws at once, with the quoted field name in its message, if the view
 * is missing or has another type.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.add_new_match.team_selection_by_group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvevik.samaj.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TeamSelectionViewActivity_ViewBinding implements Unbinder {
  private TeamSelectionViewActivity target;

  @UiThread
  public TeamSelectionViewActivity_ViewBinding(TeamSelectionViewActivity target) {
    // With no root given, lookups search the activity's whole window, starting from its decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeamSelectionViewActivity_ViewBinding(TeamSelectionViewActivity target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.circle_image = Utils.findRequiredViewAsType(source, R.id.circle_image, "field 'circle_image'", CircleImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamSelectionViewActivity target = this.target;
    // A binding can be cleared only once: target is nulled first, so a second unbind throws
    // instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.circle_image = null;
    target.image = null;
    target.location = null;
    target.edit = null;
  }
}
