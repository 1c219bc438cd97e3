/*
 * Connects SelectStrikerFragment's annotated fields to views in the inflated layout and routes
 * taps on the save view to its save method. The constructor, reached through ButterKnife.bind in
 * onCreateView, looks up each view by id and type. unbind reverses this by clearing every field
 * and the save listener, and it may be called only once.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvevik.samaj.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelectStrikerFragment_ViewBinding implements Unbinder {
  private SelectStrikerFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same view that received it.
   */
  private View saveView;

  @UiThread
  public SelectStrikerFragment_ViewBinding(final SelectStrikerFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, if the id is absent from the layout or the view has
    // the wrong type, so a layout mismatch surfaces at bind time.
    target.name_a = Utils.findRequiredViewAsType(source, R.id.name_a, "field 'name_a'", TextView.class);
    target.media_a = Utils.findRequiredViewAsType(source, R.id.image_a, "field 'media_a'", ImageView.class);
    target.media_a_circle = Utils.findRequiredViewAsType(source, R.id.image_a_circle, "field 'media_a_circle'", CircleImageView.class);
    target.team_a_card = Utils.findRequiredViewAsType(source, R.id.team_layout_a, "field 'team_a_card'", CardView.class);
    target.name_b = Utils.findRequiredViewAsType(source, R.id.name_b, "field 'name_b'", TextView.class);
    target.media_b = Utils.findRequiredViewAsType(source, R.id.image_b, "field 'media_b'", ImageView.class);
    target.media_b_circle = Utils.findRequiredViewAsType(source, R.id.image_b_circle, "field 'media_b_circle'", CircleImageView.class);
    target.team_b_card = Utils.findRequiredViewAsType(source, R.id.team_layout_b, "field 'team_b_card'", CardView.class);
    target.bowler_card = Utils.findRequiredViewAsType(source, R.id.bowler_layout, "field 'bowler_card'", CardView.class);
    target.bowler_media = Utils.findRequiredViewAsType(source, R.id.bowler_image, "field 'bowler_media'", ImageView.class);
    target.bowler_media_circle = Utils.findRequiredViewAsType(source, R.id.bowler_image_circle, "field 'bowler_media_circle'", CircleImageView.class);
    target.bowler_name = Utils.findRequiredViewAsType(source, R.id.bowler_name, "field 'bowler_name'", TextView.class);
    // The save view is looked up once and serves both the field, through castView, and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.save, "field 'save' and method 'save'");
    target.save = Utils.castView(view, R.id.save, "field 'save'", TextView.class);
    saveView = view;
    // The debouncing listener drops taps that arrive in quick succession, before it re-enables
    // itself, so a double tap does not call save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectStrikerFragment target = this.target;
    // A second call finds target already null and throws, so the bindings can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the fragment drop its references to the views.
    target.name_a = null;
    target.media_a = null;
    target.media_a_circle = null;
    target.team_a_card = null;
    target.name_b = null;
    target.media_b = null;
    target.media_b_circle = null;
    target.team_b_card = null;
    target.bowler_card = null;
    target.bowler_media = null;
    target.bowler_media_circle = null;
    target.bowler_name = null;
    target.save = null;

    // Removing the listener breaks the view's link back to the fragment through the anonymous
    // class.
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
