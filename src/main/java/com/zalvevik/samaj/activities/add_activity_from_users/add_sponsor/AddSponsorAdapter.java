package com.zalvevik.samaj.activities.add_activity_from_users.add_sponsor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.zalvevik.samaj.models.Team;

import java.util.List;

/**
 * Members of the samaj, each with an ADD button that makes the member a sponsor of the team given
 * through setTeam.
 */
public class AddSponsorAdapter extends SwipeScrollAdapter<Player> {

    Team team;

    public AddSponsorAdapter(Context mContext, List<Player> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder viewHolder;
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.samaj_share_card, parent, false);
            viewHolder = new AddSponsorViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder baseHolder, int position) {
        if (baseHolder instanceof AddSponsorViewHolder) {
            final AddSponsorViewHolder holder = (AddSponsorViewHolder) baseHolder;
            final Player post = dataList.get(position);
            holder.setData(mContext, post);

            holder.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(mContext, ProfileActivity.class);
                    myIntent.putExtra("uid", post.uid);
                    myIntent.putExtra("name", post.name);
                    myIntent.putExtra("location", post.location);
                    myIntent.putExtra("image", post.image);
                    mContext.startActivity(myIntent);
                }
            });

            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (team != null) {
                        holder.share.setVisibility(View.GONE);
                        holder.loading.setVisibility(View.VISIBLE);
                        holder.loading.setIndeterminate(true);
                        addSponsor(holder, post);
                    }
                }
            });
        } else
            super.onBindViewHolder(baseHolder, position);
    }

    private void addSponsor(final AddSponsorViewHolder holder, final Player post) {
        String URL = "https://directory.example/samaj/api/addTeamSponsor?uid=" + post.uid + "&sid=" + post.sid + "&tid=" + team.tid
                + "&toid=" + team.toid + "&aid=" + Prefs.get().getUid();

        Constants.requestURL((Activity) mContext, URL, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                post.isAdded = 1;
                holder.loading.setVisibility(View.GONE);
                holder.shared.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(VolleyError error) {
                holder.share.setVisibility(View.VISIBLE);
                holder.loading.setVisibility(View.GONE);
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
