/*
 * Attaches the toss screen's views to the fragment's fields from a source view, and later detaches
 * them. The constructor fills the fields for the two team cards (name text, plain image, circular
 * image, card), the bat and ball cards and the save button. It also routes save clicks to the
 * fragment's save method. unbind must run only once, after the constructor: it nulls every field
 * it filled and removes the click listener.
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

/**
 * Binds TossFragment's views from the source layout and wires the save click. unbind
 * releases all of them again.
 */
public class TossFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the fragment; it becomes null after unbind, which marks the binding
   * as cleared.
   */
  private TossFragment target;

  /**
   * Kept apart from target.save so unbind can still remove the click listener after that field has
   * been nulled.
   */
  private View saveView;

  @UiThread
  public TossFragment_ViewBinding(final TossFragment target, View source) {
    this.target = target;

    // Each lookup fails at once with an error naming the field if the id is missing from the
    // layout or has another view type, so a layout change surfaces here rather than as a later
    // null.
    target.name_a = Utils.findRequiredViewAsType(source, R.id.name_a, "field 'name_a'", TextView.class);
    target.media_a = Utils.findRequiredViewAsType(source, R.id.image_a, "field 'media_a'", ImageView.class);
    target.media_a_circle = Utils.findRequiredViewAsType(source, R.id.image_a_circle, "field 'media_a_circle'", CircleImageView.class);
    target.team_a_card = Utils.findRequiredViewAsType(source, R.id.team_layout_a, "field 'team_a_card'", CardView.class);
    target.name_b = Utils.findRequiredViewAsType(source, R.id.name_b, "field 'name_b'", TextView.class);
    target.media_b = Utils.findRequiredViewAsType(source, R.id.image_b, "field 'media_b'", ImageView.class);
    target.media_b_circle = Utils.findRequiredViewAsType(source, R.id.image_b_circle, "field 'media_b_circle'", CircleImageView.class);
    target.team_b_card = Utils.findRequiredViewAsType(source, R.id.team_layout_b, "field 'team_b_card'", CardView.class);
    target.bat_card = Utils.findRequiredViewAsType(source, R.id.bat_layout, "field 'bat_card'", CardView.class);
    target.ball_card = Utils.findRequiredViewAsType(source, R.id.ball_layout, "field 'ball_card'", CardView.class);
    // The save view is looked up once and serves both the save field and the save click, hence the
    // description naming both.
    View view = Utils.findRequiredView(source, R.id.save, "field 'save' and method 'save'");
    target.save = Utils.castView(view, R.id.save, "field 'save'", TextView.class);
    saveView = view;
    // The debouncing listener drops rapid repeated taps, so one burst of clicks does not run save
    // several times.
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
    TossFragment target = this.target;
    // A second unbind call fails loudly instead of nulling fields on a fragment that may already
    // be rebound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name_a = null;
    target.media_a = null;
    target.media_a_circle = null;
    target.team_a_card = null;
    target.name_b = null;
    target.media_b = null;
    target.media_b_circle = null;
    target.team_b_card = null;
    target.bat_card = null;
    target.ball_card = null;
    target.save = null;

    // Removing the listener drops the anonymous listener that captured the fragment, so the kept
    // view no longer holds it.
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
