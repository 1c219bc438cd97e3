/*
 * Lists the teams of one group in a RecyclerView on top of SwipeScrollAdapter. Tapping a row opens
 * TeamViewActivity with the team and the tournament as JSON. Each row's overflow menu offers edit
 * and remove, but only to tournament admins or developers, and only while the tournament status is
 * below 1. Remove asks for confirmation, sends a request through Constants.requestURL and, if it
 * succeeds, drops the team from dataList. Edit opens AddTeamActivity. setTournament must be called
 * before rows are bound, because binding and the menu both read tournament fields.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.group_activity.teams_in_group;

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

public class GroupTeamAdapter extends SwipeScrollAdapter<Team> {
    Tournament tournament;
    /**
     * These preference values are read once, when the adapter is constructed, so later preference
     * changes are not seen here.
     */
    String uid = Prefs.get().getUid();
    boolean isDeveloper = Prefs.get().isDeveloper();
    boolean isAdmin = Prefs.get().isAdmin();

    public GroupTeamAdapter(Context mContext, List<Team> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
        // Sets the inherited loadedAll flag as soon as the adapter is built.
        loadedAll = true;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        ProgressViewHolder viewHolder;
        // view type 1 is a team row, anything else the loading indicator
        if (i == 1) {
            View layoutView;
            layoutView = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.cricket_team_card_list,
                    viewgroup, false);
            viewHolder = new GroupTeamViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(viewgroup.getContext()).
                    inflate(R.layout.progress_item, viewgroup, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }
        return viewHolder;
    }

    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder baseHolder, final int position) {
        if (baseHolder instanceof GroupTeamViewHolder) {
            final GroupTeamViewHolder holder = (GroupTeamViewHolder) baseHolder;
            // dataList is the list passed to the constructor and held by SwipeScrollAdapter.
            final Team team = dataList.get(position);
            holder.setData(mContext, team);

            holder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TeamViewActivity.class);
                    // The tournament is sent along with the team so the team screen has its
                    // tournament context.
                    intent.putExtra("team", Constants.gson.toJson(team));
                    intent.putExtra("tournament", Constants.gson.toJson(tournament));
                    mContext.startActivity(intent);
                }
            });

            // The overflow shows for a tournament admin (isAdmin == 1) or a developer and is
            // hidden for everyone else.
            if (tournament.isAdmin != 1 && !isDeveloper) {
                holder.overflow.setVisibility(View.GONE);
            } else {
                holder.overflow.setVisibility(View.VISIBLE);
            }

            // A status of 1 or more hides the overflow even for admins; for example, an admin
            // viewing a tournament with status 2 gets no menu.
            if (tournament.status >= 1)
                holder.overflow.setVisibility(View.GONE);

            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time is only passed along; removal finds the
                    // team by object, not by this index.
                    showPopupMenu(holder.overflow, team, position);
                }
            });
        } else {
            super.onBindViewHolder(baseHolder, position);
        }
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view, Team team, int pos) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());

        MenuItem delete = popup.getMenu().findItem(R.id.delete);
        MenuItem edit = popup.getMenu().findItem(R.id.edit);
        MenuItem report = popup.getMenu().findItem(R.id.report);

        // All three items are hidden first; only delete and edit are turned back on, and report is
        // never shown from here.
        edit.setVisible(false);
        delete.setVisible(false);
        report.setVisible(false);

        if (tournament.isAdmin == 1 || isDeveloper) {
            delete.setVisible(true);
            edit.setVisible(true);
        }
        popup.setOnMenuItemClickListener(new GroupTeamAdapter.MyMenuItemClickListener(team, pos));
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Team and position are fixed when the menu opens, so each popup acts on the row it was
         * opened from.
         */
        Team currentPost;
        int position;

        public MyMenuItemClickListener(Team team, int pos) {
            this.currentPost = team;
            this.position = pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    new AlertDialog.Builder(mContext)
                            .setTitle("Remove Team")
                            .setMessage("Remove " + currentPost.name + " from  this Group?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request names the user, group, team and tournament, plus
                                    // the session id, as query parameters.
                                    String URL = "https://books-server.example/api/addTeamToGroup?uid=" +
                                            Prefs.get().getUid() + "&gid=" + currentPost.gid
                                            + "&tid=" + currentPost.tid + "&toid=" +
                                            currentPost.toid
                                            + "&sid=" + Prefs.get().getSid();
                                    Constants.requestURL((Activity) mContext, URL, new Constants.VolleyResponse() {
                                        @Override
                                        public void onResponse(String response) {
                                            // List.remove(Object) drops the first element equal to
                                            // currentPost; then the whole list is redrawn.
                                            dataList.remove(currentPost);
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            // Only a 401 reply gets a message; other failures,
                                            // including ones with no response, pass silently.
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
                    // Returns at once to mark the click as handled; the request is sent only
                    // later, from the dialog's positive button.
                    return true;

                case R.id.edit:
                    Intent myIntent = new Intent(mContext, AddTeamActivity.class);
                    myIntent.putExtra("team", Constants.gson.toJson(currentPost));
                    // The edit screen gets only the tournament id, unlike the team view, which
                    // receives the whole tournament.
                    myIntent.putExtra("toid", tournament.toid);
                    mContext.startActivity(myIntent);
                    return true;

                default:
            }
            // Items not handled above return false, so the menu does not treat them as consumed.
            return false;
        }
    }
}
