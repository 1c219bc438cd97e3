/*
 * Binds Match rows on top of SwipeScrollAdapter, which supplies dataList, mContext and the
 * progress row. View type 1 inflates a fixture card, and any other type inflates a progress row
 * that the base class binds. Binding reads the tournament's flags, so setTournament must be called
 * before the first row is bound.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.Tournament;

import java.util.List;

/**
 * Fixture rows of one tournament. Starting or scoring a match is offered to the tournament's
 * admins and scorers (and developers) only.
 */
public class FixtureAdapter extends SwipeScrollAdapter<Match> {

    Tournament tournament;
    /**
     * The developer flag is read once when the adapter is built, so a later change takes effect
     * only with a new adapter.
     */
    boolean isDeveloper = Prefs.get().isDeveloper();

    public FixtureAdapter(Context mContext, List<Match> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
    }

    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder viewHolder;
        // view type 1 is a match item, anything else the progress row
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cricket_fixture_card, parent, false);
            viewHolder = new FixtureViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder baseHolder, int position) {
        if (baseHolder instanceof FixtureViewHolder) {
            FixtureViewHolder holder = (FixtureViewHolder) baseHolder;
            Match match = dataList.get(position);
            holder.setData(mContext, match, tournament);
            // The manage control shows when isAdmin or isScorer equals 1, or when the user is a
            // developer. Any other value hides it.
            if (tournament.isAdmin == 1 || tournament.isScorer == 1 || isDeveloper) {
                holder.manage.setVisibility(View.VISIBLE);
            } else {
                holder.manage.setVisibility(View.GONE);
            }
            // The overflow menu is hidden on every fixture row.
            holder.overflow.setVisibility(View.GONE);
        } else {
            // Progress rows are bound by the base class.
            super.onBindViewHolder(baseHolder, position);
        }
    }
}
