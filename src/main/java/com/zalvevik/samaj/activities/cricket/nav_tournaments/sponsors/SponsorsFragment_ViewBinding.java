/*
 * Binds ten views of SponsorsFragment's layout into its fields by id, given the fragment and its
 * root view, and unbind sets all ten back to null. Each lookup throws an exception naming the
 * field if the view is missing or has the wrong type. viewEmpty is the only one taken as a plain
 * View with no type check, and fab is bound as a TextView.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.sponsors;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvevik.samaj.R;

public class SponsorsFragment_ViewBinding implements Unbinder {
  private SponsorsFragment target;

  @UiThread
  public SponsorsFragment_ViewBinding(SponsorsFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvMatches, "field 'recyclerView'", RecyclerView.class);
    target.adBannerView = Utils.findRequiredViewAsType(source, R.id.adBannerView, "field 'adBannerView'", RelativeLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.spinnerFilter = Utils.findRequiredViewAsType(source, R.id.spinnerFilter, "field 'spinnerFilter'", Spinner.class);
    // Plain View lookup: any view type with this id is accepted.
    target.viewEmpty = Utils.findRequiredView(source, R.id.viewEmpty, "field 'viewEmpty'");
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDetail = Utils.findRequiredViewAsType(source, R.id.tvDetail, "field 'tvDetail'", TextView.class);
    // The layout's view with this id must be a TextView, or the lookup throws.
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SponsorsFragment target = this.target;
    // Only one unbind is allowed per binding; the target is nulled before the fields are, so a
    // repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.adBannerView = null;
    target.swipeRefreshLayout = null;
    target.spinnerFilter = null;
    target.viewEmpty = null;
    target.ivImage = null;
    target.tvTitle = null;
    target.tvDetail = null;
    target.fab = null;
    target.progressBar = null;
  }
}
