/*
 * Connects the fragment's view fields to its layout and later clears them: ButterKnife.bind
 * creates this object, whose constructor looks up each id in the inflated view and assigns it to
 * the field with a cast to that field's type, and the returned Unbinder's unbind sets every one of
 * those fields to null. Fields not listed here, such as the adapters and inning, are left alone.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.match_activity.scorecard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.zalvevik.samaj.R;

public class ScorecardInningFragment_ViewBinding implements Unbinder {
  private ScorecardInningFragment target;

  @UiThread
  public ScorecardInningFragment_ViewBinding(ScorecardInningFragment target, View source) {
    this.target = target;

    // Throws if an id is missing from the layout or its view has another type, naming the field in
    // the message.
    target.txtTeamName = Utils.findRequiredViewAsType(source, R.id.txt_score_name, "field 'txtTeamName'", TextView.class);
    target.txt_team_rr = Utils.findRequiredViewAsType(source, R.id.txt_team_rr, "field 'txt_team_rr'", TextView.class);
    target.txt_to_bat = Utils.findRequiredViewAsType(source, R.id.txt_to_bat, "field 'txt_to_bat'", TextView.class);
    target.txt_extras = Utils.findRequiredViewAsType(source, R.id.txt_extras, "field 'txt_extras'", TextView.class);
    target.txtScore = Utils.findRequiredViewAsType(source, R.id.txt_score, "field 'txtScore'", TextView.class);
    target.match_status = Utils.findRequiredViewAsType(source, R.id.match_status, "field 'match_status'", TextView.class);
    target.tvInningName = Utils.findRequiredViewAsType(source, R.id.tvInningName, "field 'tvInningName'", TextView.class);
    target.relTop = Utils.findRequiredViewAsType(source, R.id.rel_score_name, "field 'relTop'", RelativeLayout.class);
    target.recyclerBatting = Utils.findRequiredViewAsType(source, R.id.recycle_batting, "field 'recyclerBatting'", RecyclerView.class);
    target.recyclerBowling = Utils.findRequiredViewAsType(source, R.id.recycle_bowling, "field 'recyclerBowling'", RecyclerView.class);
    target.recyclerWicket = Utils.findRequiredViewAsType(source, R.id.recycle_wkt, "field 'recyclerWicket'", RecyclerView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScorecardInningFragment target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding no longer holds the fragment.
    this.target = null;

    // After this the fragment's view fields are null, which is why fetchData's callbacks check
    // swipeRefreshLayout.
    target.txtTeamName = null;
    target.txt_team_rr = null;
    target.txt_to_bat = null;
    target.txt_extras = null;
    target.txtScore = null;
    target.match_status = null;
    target.tvInningName = null;
    target.relTop = null;
    target.recyclerBatting = null;
    target.recyclerBowling = null;
    target.recyclerWicket = null;
    target.adView = null;
    target.swipeRefreshLayout = null;
  }
}
