/*
 * Binds StarsTabFragment's six view fields from an inflated view, then clears them again. The
 * constructor looks each id up under source and casts the result to the field's type. unbind nulls
 * the same six fields and drops the target.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.match_activity.stars;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.zalvevik.samaj.R;

public class StarsTabFragment_ViewBinding implements Unbinder {
  private StarsTabFragment target;

  @UiThread
  public StarsTabFragment_ViewBinding(StarsTabFragment target, View source) {
    this.target = target;

    // A required lookup throws if the id is not under source or has another type. The quoted field
    // name appears in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.adBannerView = Utils.findRequiredViewAsType(source, R.id.adBannerView, "field 'adBannerView'", RelativeLayout.class);
    target.errorTv = Utils.findRequiredViewAsType(source, R.id.errorTv, "field 'errorTv'", TextView.class);
    target.retry = Utils.findRequiredViewAsType(source, R.id.retry, "field 'retry'", Button.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StarsTabFragment target = this.target;
    // unbind works once: the line below clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.adView = null;
    target.adBannerView = null;
    target.errorTv = null;
    target.retry = null;
    target.swipeRefreshLayout = null;
  }
}
