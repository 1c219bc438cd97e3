/*
 * Feeds leaderboard entries into a paged RecyclerView list built on SwipeScrollAdapter. Rows of
 * view type 1 become PlayerViewHolder cards filled from a LeaderBoardModel, and any other type
 * becomes the inherited progress row. Taps on a bound row's photo or card open PlayerViewActivity.
 * The activity gets the entry, reduced to a Player, and the tournament from setTournament, both as
 * JSON from the shared Gson instance.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.stats;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.global.activity.player_activity.PlayerViewActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.LeaderBoardModel;
import com.zalvevik.samaj.models.Player;
import com.zalvevik.samaj.models.Tournament;

import java.util.List;

public class PlayerAdapter extends SwipeScrollAdapter<LeaderBoardModel> {

    Tournament tournament;
    String uid = Prefs.get().getUid();
    boolean isDeveloper = Prefs.get().isDeveloper();
    boolean isAdmin = Prefs.get().isAdmin();

    public PlayerAdapter(Context mContext, List<LeaderBoardModel> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
        // Clears the inherited loadedAll flag so a new adapter starts out as not having loaded
        // every page.
        loadedAll = false;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder viewHolder;
        // Type 1 is the data row; every other type is treated as the loading footer.
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_leaderboard, parent, false);
            viewHolder = new PlayerViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }
        return viewHolder;
    }

    /**
     * The click listeners read this field when tapped, not when bound, so a later call changes
     * what already-bound rows send.
     */
    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder holder1, int position) {
        if (holder1 instanceof PlayerViewHolder) {
            PlayerViewHolder holder = (PlayerViewHolder)holder1;
            final LeaderBoardModel model = dataList.get(position);
            // setData runs first because it puts its own profile listener on card_view. The
            // listener set below replaces it, so in this list a card tap opens PlayerViewActivity,
            // not ProfileActivity.
            holder.setData(mContext, model);
            holder.media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PlayerViewActivity.class);
                    intent.putExtra("player", Constants.gson.toJson(getPlayer(model)));
                    intent.putExtra("tournament", Constants.gson.toJson(tournament));
                    mContext.startActivity(intent);
                }
            });
            holder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PlayerViewActivity.class);
                    intent.putExtra("player", Constants.gson.toJson(getPlayer(model)));
                    intent.putExtra("tournament", Constants.gson.toJson(tournament));
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Non-player holders are bound by the base class.
            super.onBindViewHolder(holder1, position);
        }
    }

    /**
     * Copies only name, image and uid from the entry; every other Player field keeps the value a
     * new Player has.
     */
    private Player getPlayer(LeaderBoardModel model) {
        Player player = new Player();

        player.name = model.getName();
        player.image = model.getImage();
        player.uid = model.getUid();

        return player;
    }
}
