/*
 * Turns a list of Team objects into rows that each let the user add that team to a TeamGroup. View
 * type 1 gets an AddTeamToGroupViewHolder, and any other type gets a plain ProgressViewHolder that
 * the SwipeScrollAdapter base binds. Tapping a row's ADD label swaps it for a spinner and, once
 * setGroup has supplied a group, sends an addTeamToGroup request. A reply then shows ADDED, while
 * an error brings ADD back and shows a toast.
 */
package com.zalvevik.samaj.activities.add_activity_from_users.add_team_to_group;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Team;
import com.zalvevik.samaj.models.TeamGroup;

import java.util.List;

public class AddTeamToGroupAdapter extends SwipeScrollAdapter<Team> {
    /**
     * Target of every add request; stays null until setGroup is called.
     */
    TeamGroup group;
    String uid = Prefs.get().getUid();
    boolean isDeveloper = Prefs.get().isDeveloper();
    boolean isAdmin = Prefs.get().isAdmin();

    public AddTeamToGroupAdapter(Context mContext, List<Team> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
        loadedAll = true;
    }

    /**
     * Type 1 is a team card; every other type inflates progress_item for the base adapter's
     * progress rows.
     */
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder viewHolder = null;
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cricket_team_to_group_card, parent, false);
            viewHolder = new AddTeamToGroupViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder baseHolder, int position) {

        // Only team rows get data and a click listener; any other holder is passed to the base
        // class.
        if (baseHolder instanceof AddTeamToGroupViewHolder) {
            final AddTeamToGroupViewHolder holder = (AddTeamToGroupViewHolder) baseHolder;
            final Team team = dataList.get(position);
            holder.setData(mContext, team);

            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ADD is hidden and the spinner shown before the request goes out, so the row
                    // cannot be tapped again while it is in flight.
                    holder.share.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.VISIBLE);

                    holder.loading.setIndeterminate(true);

                    if (group != null) {
                        addTeam(holder, team);
                    }
                }
            });
        } else {
            //Progress holder
            super.onBindViewHolder(baseHolder, position);
        }
    }

    public void setGroup(TeamGroup group) {
        this.group = group;
    }

    /**
     * Builds the query from the stored uid and sid, the team's tid and toid, the group's gid, a
     * stamp from Constants and add=1, with the uid sent again as aid; it reads group.gid, so it
     * needs the null check in the click handler.
     */
    private void addTeam(final AddTeamToGroupViewHolder holder, final Team team) {
        String URL = "https://app-backend.example/app/api/addTeamToGroup?uid=" + Prefs.get().getUid() + "&sid=" + Prefs.get().getSid()
                + "&tid=" + team.tid + "&gid=" + group.gid + "&toid=" + team.toid + "&stamp=" + Constants.getStamp() + "&add=1&aid=" + Prefs.get().getUid();
        Constants.requestURL((Activity) mContext, URL, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                holder.loading.setVisibility(View.GONE);
                holder.shared.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(VolleyError error) {
                holder.share.setVisibility(View.VISIBLE);
                holder.loading.setVisibility(View.GONE);
                // A 401 status gets its own message; any other error, including one with no
                // network response, shows the generic one.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
