/*
 * Shows a list of players in a selection dialog and writes the tapped player into the match
 * inning. The dialog creates it, then injects the dialog, the inning and a role code (1, 2 or 3)
 * through the setters before any card is clicked. A tap stores the player and its uid in the
 * inning field for that role, flags the dialog as selected and dismisses it. Rows that are not
 * player cards are left to the base adapter's progress handling.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.players_dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevik.samaj.R;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.MatchInning;
import com.zalvevik.samaj.models.Player;

import java.util.List;

public class PlayerDialogAdapter extends SwipeScrollAdapter<Player> {


    /**
     * Dialog to flag and dismiss on a pick; must be set before any card is tapped.
     */
    PlayerSelectionDialog popup;
    MatchInning inning;
    /**
     * Role code shared with the dialog: 1 fills batsman1, 2 fills batsman2, 3 fills the bowler.
     */
    int selection = 0;

    public PlayerDialogAdapter(Context mContext, List<Player> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
        loadedAll=true;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder viewHolder;
        // View type 1 gets a player card; any other type gets a progress row.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cricket_team_card_box, parent, false);
            viewHolder = new PlayerDialogViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }
        return viewHolder;
    }

    public void setPopup(PlayerSelectionDialog popup) {
        this.popup = popup;
    }
    public void setInning(MatchInning inning) {
        this.inning = inning;
    }
    public void setSelection(int selection) { this.selection = selection; }

    @Override
    public void onBindViewHolder(ProgressViewHolder baseHolder, int position) {
        if (baseHolder instanceof PlayerDialogViewHolder) {

            final PlayerDialogViewHolder holder=(PlayerDialogViewHolder) baseHolder;

            final Player player = dataList.get(position);

            // The role code is passed on so the holder can vary the card for bowler selection.
            holder.setData(mContext,player,selection);

            holder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, with selection 2 and a player whose uid is 17, inning.batsman2
                    // becomes that player and inning.ns_uid becomes "17". Any other code stores
                    // nothing but still closes the dialog.
                    if (selection==1){
                        inning.batsman1=player;
                        inning.s_uid=""+player.uid;
                    }
                    else if (selection==2){
                        inning.batsman2=player;
                        inning.ns_uid=""+player.uid;
                    }
                    else if (selection==3){
                        inning.bowler=player;
                        inning.b_uid=""+player.uid;
                    }
                    // Set before dismiss, so code reacting to the dismissal can tell a pick from a
                    // cancel.
                    popup.selected=true;
                    popup.dismiss();
                }
            });

        }else{
            // Progress rows and any other holder types are bound by the base adapter.
            super.onBindViewHolder(baseHolder, position);
        }
    }

}
