/*
 * Connects MatchScorerActivity's fields to views in its layout and wires the two batsman cards to
 * the activity's strike handlers. The constructor looks up every view by id under one root, casts
 * each to its field's type and fails at once if one is absent. It also keeps the two clickable
 * card views. unbind reverses this by clearing every field and removing both click listeners, and
 * it may run only once per binding.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvevik.samaj.R;

public class MatchScorerActivity_ViewBinding implements Unbinder {
    private MatchScorerActivity target;

    private View view2131296334;
    private View view2131296335;

    /**
     * Uses the activity's window decor view as the root for every lookup, so the activity's
     * content must already be set when this runs.
     */
    @UiThread
    public MatchScorerActivity_ViewBinding(MatchScorerActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Must run on the main thread. The quoted strings only name the field and method in the error
     * raised when a required view is missing.
     */
    @UiThread
    public MatchScorerActivity_ViewBinding(final MatchScorerActivity target, View source) {
        this.target = target;

        View view;
        target.bowler_name = Utils.findRequiredViewAsType(source, R.id.bowler, "field 'bowler_name'", TextView.class);
        target.total_score = Utils.findRequiredViewAsType(source, R.id.total_score, "field 'total_score'", TextView.class);
        target.over = Utils.findRequiredViewAsType(source, R.id.over_detail, "field 'over'", TextView.class);
        target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
        target.batsman1 = Utils.findRequiredViewAsType(source, R.id.batsman1, "field 'batsman1'", TextView.class);
        target.batsman2 = Utils.findRequiredViewAsType(source, R.id.batsman2, "field 'batsman2'", TextView.class);
        target.bat_score1 = Utils.findRequiredViewAsType(source, R.id.bat_score1, "field 'bat_score1'", TextView.class);
        target.bat_score2 = Utils.findRequiredViewAsType(source, R.id.bat_score2, "field 'bat_score2'", TextView.class);
        target.bowler_stat = Utils.findRequiredViewAsType(source, R.id.bowler_stat, "field 'bowler_stat'", TextView.class);
        target.ball_recyclerView = Utils.findRequiredViewAsType(source, R.id.ball_recyclerView, "field 'ball_recyclerView'", RecyclerView.class);
        target.bat_radio1 = Utils.findRequiredViewAsType(source, R.id.bat_radio1, "field 'bat_radio1'", ImageView.class);
        target.bat_radio2 = Utils.findRequiredViewAsType(source, R.id.bat_radio2, "field 'bat_radio2'", ImageView.class);
        // Fetched as a plain view first, so the same instance is both cast into the field and
        // given the click listener that calls strike1.
        view = Utils.findRequiredView(source, R.id.batsman_card1, "field 'batsman_card1' and method 'strike1'");
        target.batsman_card1 = Utils.castView(view, R.id.batsman_card1, "field 'batsman_card1'", CardView.class);
        // Kept so unbind can detach the listener from this card.
        view2131296334 = view;
        // DebouncingOnClickListener filters out repeated clicks that arrive in quick succession
        // before passing one on to strike1.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.strike1();
            }
        });
        view = Utils.findRequiredView(source, R.id.batsman_card2, "field 'batsman_card2' and method 'strike2'");
        target.batsman_card2 = Utils.castView(view, R.id.batsman_card2, "field 'batsman_card2'", CardView.class);
        view2131296335 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.strike2();
            }
        });
        // The scoring buttons are only bound as fields here; this class sets no click handling on
        // them.
        target.zero = Utils.findRequiredViewAsType(source, R.id.zero, "field 'zero'", CardView.class);
        target.one = Utils.findRequiredViewAsType(source, R.id.one, "field 'one'", CardView.class);
        target.two = Utils.findRequiredViewAsType(source, R.id.two, "field 'two'", CardView.class);
        target.three = Utils.findRequiredViewAsType(source, R.id.three, "field 'three'", CardView.class);
        target.four = Utils.findRequiredViewAsType(source, R.id.four, "field 'four'", CardView.class);
        target.six = Utils.findRequiredViewAsType(source, R.id.six, "field 'six'", CardView.class);
        target.extra = Utils.findRequiredViewAsType(source, R.id.extra, "field 'extra'", CardView.class);
        target.undo = Utils.findRequiredViewAsType(source, R.id.undo, "field 'undo'", CardView.class);
        target.out = Utils.findRequiredViewAsType(source, R.id.out, "field 'out'", CardView.class);
        target.wd = Utils.findRequiredViewAsType(source, R.id.wd, "field 'wd'", CardView.class);
        target.nb = Utils.findRequiredViewAsType(source, R.id.nb, "field 'nb'", CardView.class);
        target.lb = Utils.findRequiredViewAsType(source, R.id.lb, "field 'lb'", CardView.class);
        target.bye = Utils.findRequiredViewAsType(source, R.id.bye, "field 'bye'", CardView.class);
        target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MatchScorerActivity target = this.target;
        // target is nulled before the fields are cleared, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears exactly the set of fields the constructor filled, so a new binding needs a
        // matching line in both places.
        target.bowler_name = null;
        target.total_score = null;
        target.over = null;
        target.status = null;
        target.batsman1 = null;
        target.batsman2 = null;
        target.bat_score1 = null;
        target.bat_score2 = null;
        target.bowler_stat = null;
        target.ball_recyclerView = null;
        target.bat_radio1 = null;
        target.bat_radio2 = null;
        target.batsman_card1 = null;
        target.batsman_card2 = null;
        target.zero = null;
        target.one = null;
        target.two = null;
        target.three = null;
        target.four = null;
        target.six = null;
        target.extra = null;
        target.undo = null;
        target.out = null;
        target.wd = null;
        target.nb = null;
        target.lb = null;
        target.bye = null;
        target.loading = null;

        // Removing the listeners drops the anonymous classes that hold target, and nulling the
        // saved views ends this binding's own references to them.
        view2131296334.setOnClickListener(null);
        view2131296334 = null;
        view2131296335.setOnClickListener(null);
        view2131296335 = null;
    }
}
