/*
 * Binds the views of the stats list screen, among them two filter spinners and an ad container,
 * into the fragment's fields and nulls them again on unbind. Each Butter Knife lookup throws if
 * the required id is missing or has another type.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.stats;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.zalvevik.samaj.R;

public class StatsListFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is how a repeated unbind is detected.
   */
  private StatsListFragment target;

  @UiThread
  public StatsListFragment_ViewBinding(StatsListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvMatches, "field 'recyclerView'", RecyclerView.class);
    target.spinnerFilter = Utils.findRequiredViewAsType(source, R.id.spinnerFilter, "field 'spinnerFilter'", Spinner.class);
    target.teamSpinnerFilter = Utils.findRequiredViewAsType(source, R.id.teamSpinnerFilter, "field 'teamSpinnerFilter'", Spinner.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The banner container is bound as a generic ViewGroup, so any layout class is accepted for
    // that id.
    target.adBannerView = Utils.findRequiredViewAsType(source, R.id.adBannerView, "field 'adBannerView'", ViewGroup.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatsListFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding is released at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.spinnerFilter = null;
    target.teamSpinnerFilter = null;
    target.swipeRefreshLayout = null;
    target.adBannerView = null;
    target.adView = null;
  }
}
