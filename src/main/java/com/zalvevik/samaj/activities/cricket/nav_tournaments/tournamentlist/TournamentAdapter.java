/*
 * Fills a paged tournament list. Tournament rows get a card that opens the tournament view, a
 * share button, and an overflow edit menu for admins or developers. Any other row is a progress
 * row bound by SwipeScrollAdapter. The selected tournament is passed to the next activity as Gson
 * JSON under the "tournament" extra.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.tournamentlist;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.AddTournamentActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.TournamentViewActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Tournament;

import java.util.List;

/**
 * Tournament rows: a tap opens the tournament, share sends its details, and the overflow lets its
 * admins (and developers) edit it.
 */
public class TournamentAdapter extends SwipeScrollAdapter<Tournament> {

    /**
     * Read once when the adapter is built. A later change to the developer flag does not reach an
     * existing adapter.
     */
    boolean isDeveloper = Prefs.get().isDeveloper();

    public TournamentAdapter(Context mContext, List<Tournament> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder viewHolder;
        // view type 1 is a tournament item, anything else the progress row
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cricket_tournament_card, parent, false);
            viewHolder = new TournamentViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder baseHolder, final int position) {
        // Only tournament rows are bound here. Every other holder goes to the base class.
        if (baseHolder instanceof TournamentViewHolder) {
            final TournamentViewHolder holder = (TournamentViewHolder) baseHolder;
            // Captured as final so each listener acts on the tournament bound here. When the
            // holder is recycled, the next bind sets fresh listeners.
            final Tournament tournament = dataList.get(position);
            holder.setData(mContext, tournament);

            holder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TournamentViewActivity.class);
                    intent.putExtra("tournament", Constants.gson.toJson(tournament));
                    mContext.startActivity(intent);
                }
            });

            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the card image with a three-line text: name, location and date.
                    Constants.shareItem(mContext, holder.media, tournament.name + "\n" + tournament.location + "\n" + tournament.date);
                }
            });

            // isAdmin == 1 marks the user as an admin of this tournament. Visibility is set both
            // ways on every bind, because a recycled holder would otherwise keep the previous
            // row's state.
            if (tournament.isAdmin == 1 || isDeveloper) {
                holder.overflow.setVisibility(View.VISIBLE);
            } else {
                holder.overflow.setVisibility(View.GONE);
            }
            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(holder.overflow, tournament);
                }
            });
        } else {
            super.onBindViewHolder(baseHolder, position);
        }
    }

    private void showPopupMenu(View view, final Tournament tournament) {
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        // The album menu is reused here. Delete and report are hidden, so edit is the only item
        // shown.
        popup.getMenu().findItem(R.id.delete).setVisible(false);
        popup.getMenu().findItem(R.id.report).setVisible(false);
        popup.getMenu().findItem(R.id.edit).setVisible(true);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.edit) {
                    // The edit screen gets the same "tournament" JSON extra that the card tap
                    // sends.
                    Intent myIntent = new Intent(mContext, AddTournamentActivity.class);
                    myIntent.putExtra("tournament", Constants.gson.toJson(tournament));
                    mContext.startActivity(myIntent);
                    return true;
                }
                // Returning false leaves any other item unhandled.
                return false;
            }
        });
        popup.show();
    }
}
