/*
 * Looks up each view the standings screen uses in the inflated layout and stores it in the
 * fragment's fields, then nulls those fields again in unbind. The constructor fills every field
 * through Butter Knife's Utils, which throws an exception naming the field when a required id is
 * missing or holds a different view type. unbind may run only once, because a second call finds
 * target already null and throws.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.stands_tab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.zalvevik.samaj.R;

public class StandingsFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind. Null afterwards marks the binding as cleared.
   */
  private StandingsFragment target;

  @UiThread
  public StandingsFragment_ViewBinding(StandingsFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvMatches, "field 'recyclerView'", RecyclerView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.spinnerFilter = Utils.findRequiredViewAsType(source, R.id.spinnerFilter, "field 'spinnerFilter'", Spinner.class);
    // viewEmpty is taken as a plain View with no type check, unlike the other fields.
    target.viewEmpty = Utils.findRequiredView(source, R.id.viewEmpty, "field 'viewEmpty'");
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDetail = Utils.findRequiredViewAsType(source, R.id.tvDetail, "field 'tvDetail'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StandingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later unbind stops at the
    // null check above.
    this.target = null;

    target.recyclerView = null;
    target.adView = null;
    target.swipeRefreshLayout = null;
    target.spinnerFilter = null;
    target.viewEmpty = null;
    target.ivImage = null;
    target.tvTitle = null;
    target.tvDetail = null;
    target.progressBar = null;
  }
}
