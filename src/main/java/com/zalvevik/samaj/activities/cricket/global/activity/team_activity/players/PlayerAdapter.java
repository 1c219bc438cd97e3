/*
 * Lists a team's players in a RecyclerView on top of SwipeScrollAdapter, which holds dataList and
 * mContext and binds the progress row. Tapping a player's card or photo opens PlayerViewActivity
 * with the player and tournament as JSON. The select button sends a selectCaptain request and, on
 * success, marks that player as the only captain in the list. Admins and developers also get an
 * overflow menu whose one visible item removes the player after confirmation, using a
 * removeTeamPlayer request, then drops them from the list. setTournament must be called before
 * binding, since every bind and every menu reads tournament fields.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.team_activity.players;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.global.activity.player_activity.PlayerViewActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Player;
import com.zalvevik.samaj.models.Team;
import com.zalvevik.samaj.models.Tournament;

import java.util.List;

public class PlayerAdapter extends SwipeScrollAdapter<Player> {

    /**
     * These are snapshots of Prefs taken when the adapter is built, not re-read on each bind.
     */
    String uid = Prefs.get().getUid();
    boolean isDeveloper = Prefs.get().isDeveloper();
    boolean isAdmin = Prefs.get().isAdmin();
    Team team;
    Tournament tournament;

    public PlayerAdapter(Context mContext, List<Player> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
        loadedAll = true;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder vh;
        // view type 1 is a player item, anything else the progress row
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cricket_team_card_box, parent, false);
            vh = new PlayerViewHolder((v));
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder holder1, final int position) {
        // Only player rows are bound here; the progress row goes to the base class.
        if (holder1 instanceof PlayerViewHolder) {
            final PlayerViewHolder holder = (PlayerViewHolder) holder1;
            final Player player = dataList.get(position);
            holder.setData(mContext, player);

            // The photo and the whole card both open the same player screen with the same extras.
            holder.media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, PlayerViewActivity.class);
                    intent.putExtra("player", Constants.gson.toJson(player));
                    intent.putExtra("tournament", Constants.gson.toJson(tournament));
                    mContext.startActivity(intent);
                }
            });
            holder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, PlayerViewActivity.class);
                    intent.putExtra("player", Constants.gson.toJson(player));
                    intent.putExtra("tournament", Constants.gson.toJson(tournament));
                    mContext.startActivity(intent);
                }
            });
            holder.captain_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCaptain(holder, player);
                }
            });

            // For other users the overflow and select button are hidden, and the deselect view is
            // hidden unless this player is the captain, so it stays only on the captain's row.
            if (tournament.isAdmin==1 || isDeveloper) {
                holder.overflow.setVisibility(View.VISIBLE);
            } else {
                holder.overflow.setVisibility(View.GONE);
                if(player.is_captain==0)
                    holder.captain_deselect.setVisibility(View.GONE);
                holder.captain_select.setVisibility(View.GONE);
            }

            holder.overflow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position passed is the one bound at this time and goes to the menu
                    // listener with the player.
                    showPopupMenu(holder.overflow, player, position);
                }
            });

            // Placed after the role check so that a status of 1 or more hides the overflow and
            // select button for every role.
            if (tournament.status >= 1) {
                holder.overflow.setVisibility(View.GONE);
                holder.captain_select.setVisibility(View.GONE);
            }
        } else
            super.onBindViewHolder(holder1, position);
    }

    /**
     * On success it swaps select and deselect on the tapped row, clears is_captain on every
     * player, sets it on this one, and rebinds all rows so exactly one captain is shown. A 401
     * reply shows "not authorized"; any other failure, including no response, shows a generic
     * message.
     */
    private void setCaptain(final PlayerViewHolder holder, final Player player) {
        // mContext is cast to Activity here, so the adapter must be built with an Activity
        // context.
        Constants.requestURL((Activity) mContext, "https://backend.example/api/selectCaptain?aid=" + Prefs.get().getUid() + "&uid=" + player.uid + "&sid=" + Prefs.get().getSid() + "&tid=" + player.tid + "&toid=" + player.toid + "&mid=" + player.mid,
                new Constants.VolleyResponse() {
                    @Override
                    public void onResponse(String response) {
                        holder.select.setVisibility(View.GONE);
                        holder.deselect.setVisibility(View.VISIBLE);
                        for (Player p : dataList)
                            p.is_captain = 0;
                        player.is_captain = 1;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                            Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * The menu comes from menu_album. All three items are hidden first, then delete is shown only
     * to admins and developers, so edit and report never appear.
     */
    private void showPopupMenu(View view, Player player, int pos) {
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());

        MenuItem delete = popup.getMenu().findItem(R.id.delete);
        MenuItem edit = popup.getMenu().findItem(R.id.edit);
        MenuItem report = popup.getMenu().findItem(R.id.report);

        edit.setVisible(false);
        delete.setVisible(false);
        report.setVisible(false);

        if (tournament.isAdmin==1 || isDeveloper) {
            delete.setVisible(true);
        }

        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(player, pos));
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * The player and position are fixed when the menu opens and used by the delete dialog
         * below.
         */
        Player currentPost;
        int position;

        public MyMenuItemClickListener(Player player, int pos) {
            currentPost = player;
            position = pos;

        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    new AlertDialog.Builder(mContext)
                            .setTitle("Remove Player")
                            .setMessage("Remove " + currentPost.name + " from this team Permanently?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The request names the player by uid and tid with the
                                    // tournament's toid, and the caller by session id and user id.
                                    String URL = "https://backend.example/api/removeTeamPlayer?uid=" + currentPost.uid + "&tid=" + currentPost.tid + "&toid=" + tournament.toid + "&sid=" + Prefs.get().getSid() + "&aid=" + Prefs.get().getUid();
                                    System.out.println("DELETE Player: uid=" + currentPost.uid + " tid=" + currentPost.tid + " toid=" + tournament.toid);
                                    Constants.requestURL((Activity) mContext, URL, new Constants.VolleyResponse() {
                                        @Override
                                        public void onResponse(String response) {
                                            // Removes by object rather than by the stored
                                            // position, so the right entry goes even if the list
                                            // shifted since the menu opened.
                                            dataList.remove(currentPost);
                                            notifyDataSetChanged();
                                            Toast.makeText(mContext, currentPost.name + " is deleted.", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            // Only a 401 reply produces a message; other failures
                                            // leave the list unchanged without a toast.
                                            if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                                                Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    // Returning true marks the delete click as handled; any other item falls
                    // through and returns false.
                    return true;

                default:
            }
            return false;
        }
    }
}
