/*
 * Lists the sponsors of a team (held as Player objects) for one tournament and lets tournament
 * admins or developers remove a sponsor. onBindViewHolder fills each card, opens the sponsor's
 * profile on a tap, and shows an overflow button only when the admin or developer rule holds and
 * the tournament status is still 0 or below. The overflow opens a popup menu whose delete action
 * asks for confirmation, calls the removal endpoint, and drops the sponsor from the shared
 * dataList only after the server replies successfully.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.team_activity.sponsors;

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
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Player;
import com.zalvevik.samaj.models.Tournament;

import java.util.List;

public class SponsorAdapter extends SwipeScrollAdapter<Player> {

    /**
     * setTournament must be called before any sponsor row is bound, because binding and the popup
     * read this tournament's isAdmin, status and toid.
     */
    Tournament tournament;

    /**
     * These values are read from Prefs once, when the adapter is built.
     */
    String uid = Prefs.get().getUid();
    boolean isDeveloper = Prefs.get().isDeveloper();
    boolean isAdmin = Prefs.get().isAdmin();


    public SponsorAdapter(Context mContext, List<Player> albumList, RecyclerView recyclerView) {
        super(mContext, albumList,recyclerView);
        // Sets the inherited loadedAll flag to true as soon as the adapter is built.
        loadedAll = true;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        ProgressViewHolder viewHolder;
        // View type 1 inflates a team-style card with a SponsorViewHolder; any other type gets the
        // plain progress row.
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cricket_team_card_box, parent, false);
            viewHolder = new SponsorViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(itemView);
        }
        return viewHolder;
    }

    public void setTournament(Tournament t){
        tournament = t;
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder baseHolder, final int position) {
        // Rows that are not sponsor cards are handed to the base adapter at the end of this
        // method.
        if (baseHolder instanceof SponsorViewHolder) {

            final  SponsorViewHolder holder = (SponsorViewHolder) baseHolder;
            final Player sponsor = dataList.get(position);


            holder.setData(mContext, sponsor);


            // The image and the whole card open the same profile screen, keyed by the sponsor's
            // uid.
            holder.media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("uid", sponsor.uid);
                    mContext.startActivity(intent);
                }
            });
            holder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("uid", sponsor.uid);
                    mContext.startActivity(intent);

                }
            });


            // The overflow is shown only for tournament admins (isAdmin of 1) or developers.
            if(!(tournament.isAdmin==1 || isDeveloper)){
                holder.overflow.setVisibility(View.GONE);
            }else{
                holder.overflow.setVisibility(View.VISIBLE);
            }

            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(holder.overflow, sponsor,position);
                }
            });

            // A tournament status of 1 or more hides the overflow for everyone, overriding the
            // admin check above.
            if(tournament.status>=1){
                holder.overflow.setVisibility(View.GONE);
            }
        } else {
            super.onBindViewHolder(baseHolder, position);
        }
    }



    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view, final Player sponsor, final int pos) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        // The shared album menu is reused; all three of its items are hidden first, so only the
        // items allowed below appear.
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        MenuItem deleteItem = popup.getMenu().findItem(R.id.delete);
        MenuItem editItem = popup.getMenu().findItem(R.id.edit);
        MenuItem reportItem = popup.getMenu().findItem(R.id.report);
        editItem.setVisible(false);
        deleteItem.setVisible(false);
        reportItem.setVisible(false);


        // Delete is the only item that can be shown again, and only under the same admin or
        // developer rule that shows the overflow.
        if (tournament.isAdmin == 1 || isDeveloper) {
            deleteItem.setVisible(true);
        }
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(sponsor,pos));
        popup.show();
    }

    /**
     * The request carries the tournament's toid and the sponsor's tid; a 401 reply shows a
     * not-authorized toast and any other failure a generic one.
     */
    private void deleteTeam(final SponsorViewHolder holder, Player sponsor) {

        String URL = "https://cricket.example/app/api/deleteTeam?uid=" + Prefs.get().getUid() + "&sid=" + Prefs.get().getSid() + "&toid=" + tournament.toid + "&tid=" + sponsor.tid;
        Constants.requestURL((Activity) mContext, URL, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse!=null && error.networkResponse.statusCode==401){
                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        Player currentPost;
        int position;

        /**
         * Keeps the sponsor and its bound position so the listener knows which row the menu was
         * opened for.
         */
        public MyMenuItemClickListener(Player sponsor, int pos) {
            currentPost = sponsor;
            position = pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Only the delete item is handled here; every other item returns false and is left to
            // default handling.
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    new AlertDialog.Builder(mContext)
                            .setTitle("Remove Sponsor")
                            .setMessage("Remove " + currentPost.name + " from sponsor?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The sponsor's uid is sent as uid and the current user's uid
                                    // as aid, together with the team tid, tournament toid and
                                    // session id.
                                    String URL = "https://cricket.example/app/api/removeTeamSponsor?uid=" + currentPost.uid + "&tid=" + currentPost.tid + "&toid=" + tournament.toid + "&sid=" + Prefs.get().getSid() + "&aid=" + Prefs.get().getUid();
                                    Constants.requestURL((Activity) mContext, URL, new Constants.VolleyResponse() {
                                        @Override
                                        public void onResponse(String response) {
                                            // The row is removed by object equality only after the
                                            // server succeeds, and the whole list is then redrawn.
                                            dataList.remove(currentPost);
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            // Only a 401 reply tells the user anything; other
                                            // failures leave the row in place without a message.
                                            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                                Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                                            }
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
                    // Returns true so the menu treats the delete click as handled.
                    return true;
            }
            return false;
        }
    }


}
