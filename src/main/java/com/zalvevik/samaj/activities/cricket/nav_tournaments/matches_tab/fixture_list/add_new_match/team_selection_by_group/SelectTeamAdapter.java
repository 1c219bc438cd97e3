/*
 * Shows a list of Team objects as selectable cards for choosing one side of a new match, on top of
 * SwipeScrollAdapter, which also supplies the progress row. Tapping either team picture opens
 * TeamViewActivity with the team and the tournament as JSON. Tapping select broadcasts the team's
 * JSON under the key given to setTeamType, then backs out of the hosting
 * TeamSelectionViewActivity. setTeamType and setTournament should be called before any click,
 * because the handlers read those fields only when clicked. A popup menu path offers edit and
 * remove to tournament admins and developers, and remove drops the team from the list once the
 * server answers.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.add_new_match.team_selection_by_group;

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
import com.zalvevik.samaj.activities.cricket.global.activity.team_activity.TeamViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.teams_tab.teams.AddTeamActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Team;
import com.zalvevik.samaj.models.Tournament;

import java.util.List;

/**
 * Each row is bound straight from dataList, and any holder that is not a team card is handed back
 * to the base adapter.
 */
public class SelectTeamAdapter extends SwipeScrollAdapter<Team> {
    /**
     * These values are read from Prefs once, when the adapter is built, so a later change to the
     * preferences is not seen by an existing adapter; isDeveloper unlocks the edit and remove menu
     * items.
     */
    String uid = Prefs.get().getUid();
    boolean isDeveloper = Prefs.get().isDeveloper();
    boolean isAdmin = Prefs.get().isAdmin();
    Tournament tournament;
    /**
     * Used as the extra key under which the selected team's JSON is broadcast, so the receiver can
     * tell from the key which slot the team fills; it stays empty until setTeamType is called.
     */
    String teamType = "";

    public SelectTeamAdapter(Context mContext, List<Team> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
        // Starts the adapter in the loaded-all state of SwipeScrollAdapter, because the fragment
        // asks for a whole list in one request.
        loadedAll = true;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder viewHolder;
        // view type 1 is a team item, anything else is the progress row
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cricket_select_team_card_list, parent, false);
            // SelectTeamViewHolder extends ProgressViewHolder, so both branches fit the declared
            // return type.
            viewHolder = new SelectTeamViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }
        return viewHolder;
    }

    public void setTeamType(String teamType) {
        this.teamType = teamType;
    }

    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder baseHolder, final int position) {
        if (baseHolder instanceof SelectTeamViewHolder) {
            final SelectTeamViewHolder holder = (SelectTeamViewHolder) baseHolder;

            // position indexes dataList directly because the list has no header row.
            final Team team = dataList.get(position);

            holder.setData(mContext, team);


            // Both image views open the same screen, because setData shows exactly one of them for
            // each team.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TeamViewActivity.class);
                    intent.putExtra("team", Constants.gson.toJson(team));
                    intent.putExtra("tournament", Constants.gson.toJson(tournament));
                    mContext.startActivity(intent);
                }
            });

            holder.circle_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TeamViewActivity.class);
                    intent.putExtra("team", Constants.gson.toJson(team));
                    intent.putExtra("tournament", Constants.gson.toJson(tournament));
                    mContext.startActivity(intent);
                }
            });


            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.print("Team_Type: " + teamType);
                    Intent intent = new Intent();
                    intent.setAction("com.zalvevik.samaj.matchfixture");
                    // Setting the package limits delivery to receivers inside this app for the
                    // matchfixture action.
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra(teamType, Constants.gson.toJson(team));
                    // Right after sending, the context is cast to TeamSelectionViewActivity and
                    // closed, so the adapter must be built with that activity as its context, or
                    // the cast throws ClassCastException.
                    mContext.sendBroadcast(intent);
                    ((TeamSelectionViewActivity) mContext).onBackPressed();
                }
            });

        } else super.onBindViewHolder(baseHolder, position);

    }


    /**
     * Showing popup menu for a team
     */
    private void showPopupMenu(View view, Team team, int pos) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        MenuItem deleteItem = popup.getMenu().findItem(R.id.delete);
        MenuItem editItem = popup.getMenu().findItem(R.id.edit);
        MenuItem reportItem = popup.getMenu().findItem(R.id.report);
        // All three items start hidden; report is never shown again, and edit and delete come back
        // only under the check below.
        editItem.setVisible(false);
        deleteItem.setVisible(false);
        reportItem.setVisible(false);

        // tournament must have been set by this point, because its isAdmin flag is read without a
        // null check.
        if (tournament.isAdmin == 1 || isDeveloper) {
            deleteItem.setVisible(true);
            editItem.setVisible(true);
        }

        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(team, pos));
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * The position is kept from creation, but removal below goes by the Team object, so rows
         * that shifted meanwhile do not matter.
         */
        int position;
        Team currentPost;

        public MyMenuItemClickListener(Team team, int pos) {
            currentPost = team;
            position = pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    // Removal asks for confirmation first, and nothing is sent unless the positive
                    // button is pressed.
                    new AlertDialog.Builder(mContext)
                            .setTitle("Remove Team")
                            .setMessage("Remove " + currentPost.name + " from  this Group?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request carries the signed-in uid and sid from Prefs
                                    // plus the team's gid, tid and toid, all read when the button
                                    // is pressed.
                                    String URL = "https://samaj-app.example/samaj/api/addTeamToGroup?uid=" + Prefs.get().getUid() + "&gid=" + currentPost.gid + "&tid=" + currentPost.tid + "&toid=" + currentPost.toid + "&sid=" + Prefs.get().getSid();
                                    // mContext is cast to Activity here, so the adapter must be
                                    // built with an activity context.
                                    Constants.requestURL((Activity) mContext, URL, new Constants.VolleyResponse() {
                                        @Override
                                        public void onResponse(String response) {
                                            // The team is removed by object equality rather than
                                            // by the stored position, and then the whole list is
                                            // redrawn.
                                            dataList.remove(currentPost);
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            // Only a 401 reply shows a message; a missing response
                                            // or any other status fails silently and leaves the
                                            // list unchanged.
                                            if (error.networkResponse != null) {
                                                if (error.networkResponse.statusCode == 401) {
                                                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                                                }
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
                    // Returning true marks the click as handled; the dialog result arrives later
                    // through its own listeners.
                    return true;
                case R.id.edit:
                    Intent myIntent = new Intent(mContext, AddTeamActivity.class);
                    myIntent.putExtra("team", Constants.gson.toJson(currentPost));
                    // The tournament id is passed on its own beside the team JSON, taken from
                    // tournament rather than from the team.
                    myIntent.putExtra("toid", tournament.toid);
                    mContext.startActivity(myIntent);
                    return true;
                default:
            }
            // Items other than delete and edit are left unhandled.
            return false;
        }
    }


}
