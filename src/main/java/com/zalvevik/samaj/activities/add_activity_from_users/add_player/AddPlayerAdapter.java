/*
 * Lists players in a swipe-scroll RecyclerView and lets the user add a listed player to the
 * current team with one tap. onCreateViewHolder builds a player card for view type 1 and a
 * progress row for any other type. onBindViewHolder fills each card, opens ProfileActivity from
 * the logo, and routes the share button to addPlayer(). addPlayer() sends a GET through
 * Constants.requestURL and switches the card between its share, loading and shared states based on
 * the result. setTeam must be called before a tap can send anything, since the team supplies tid
 * and toid.
 */
package com.zalvevik.samaj.activities.add_activity_from_users.add_player;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class AddPlayerAdapter extends SwipeScrollAdapter<Player> {

    /**
     * Set by setTeam. While it is null, tapping share only switches the card to its loading state
     * and sends no request.
     */
    Team team;
    String uid = Prefs.get().getUid();
    ProgressDialog progress;

    public AddPlayerAdapter(Context mContext, List<Player> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
        progress = new ProgressDialog(mContext);
        progress.setCancelable(false);
        progress.setTitle("Please Wait");
        progress.setMessage("joining samaj...");
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder viewHolder;
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.samaj_share_card, parent, false);
            viewHolder = new AddPlayerViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder baseHolder, int position) {
        // Any holder that is not a player card falls through to the superclass's binding.
        if (baseHolder instanceof AddPlayerViewHolder) {
            final AddPlayerViewHolder holder = (AddPlayerViewHolder) baseHolder;
            final Player post = dataList.get(position);
            holder.setData(mContext, post);

            holder.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the player's uid, name, location and image to ProfileActivity as
                    // extras.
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
                    // The share button is swapped for an indeterminate spinner before the request,
                    // so it cannot be tapped again while the call is pending.
                    holder.share.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.VISIBLE);
                    holder.loading.setIndeterminate(true);
                    if (team != null) {
                        addPlayer(holder, post);
                    }
                }
            });
        } else
            super.onBindViewHolder(baseHolder, position);
    }

    private void addPlayer(final AddPlayerViewHolder holder, Player post) {
        // The player's uid and sid say who is added, the team's tid and toid say where, and aid is
        // the signed-in uid read from Prefs at tap time.
        String URL = "https://directory.example/samaj/api/addPlayer?uid="+post.uid+"&sid="+post.sid+"&tid="+team
                .tid+"&toid="+team.toid+"&aid="+Prefs.get().getUid();

        // mContext must be an Activity, because it is cast here before the request is sent.
        Constants.requestURL((Activity)mContext, URL, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                // On success the spinner gives way to the shared marker, and the share button
                // stays hidden.
                holder.loading.setVisibility(View.GONE);
                holder.shared.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(VolleyError error) {
                // On failure the share button comes back so the user can retry. A 401 gets its own
                // message; anything else, including an error with no network response, gets the
                // generic one.
                holder.share.setVisibility(View.VISIBLE);
                holder.loading.setVisibility(View.GONE);
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT)
                            .show();
                else
                    Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void removeShareMatrimonial(final AddPlayerViewHolder holder, final Player post) {

        String URL = "https://directory.example/samaj/api/deleteSamajMatrimonial?uid="+team.uid+"&sid="+post.sid+"&tid="+team.tid+"&aid="+Prefs.get().getUid();

        Constants.requestURL((Activity)mContext, URL, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                holder.loading.setVisibility(View.GONE);
                holder.share.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(VolleyError error) {
                holder.shared.setVisibility(View.VISIBLE);
                holder.loading.setVisibility(View.GONE);
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT)
                            .show();
                else
                    Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT)
                            .show();
            }
        });
    }
}
