/*
 * Adapts a list of users who liked a post to a RecyclerView on top of SwipeScrollAdapter, which
 * supplies dataList and mContext. View type 1 becomes a user card bound by LikesViewHolder. Every
 * other type becomes a plain ProgressViewHolder bound by the base class. Tapping a user's avatar
 * opens that user's profile.
 */
package com.zalvevik.samaj.activities.main_activity.home.likes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.User;

import java.util.List;

public class LikesAdapter extends SwipeScrollAdapter<User> {

    String uid;
    ProgressDialog progress;

    public LikesAdapter(Context mContext, List<User> userList, RecyclerView recyclerView) {
        super(mContext, userList, recyclerView);
        // Reads the current user's id from Prefs and builds one non-cancelable progress dialog per
        // adapter.
        uid = Prefs.get().getUid();
        progress = new ProgressDialog(mContext);
        progress.setCancelable(false);
        progress.setTitle("Please Wait");
        progress.setMessage("joining samaj...");
    }


    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView;
        ProgressViewHolder viewHolder;
        // Type 1 inflates the share-card layout for a user row; any other type inflates
        // progress_item.
        if (viewType == 1) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.samaj_share_card, parent, false);
            viewHolder = new LikesViewHolder(layoutView);
        } else {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder viewHolder, int position) {
        // The check is by holder class, not by type number, so progress rows fall through to the
        // base binding.
        if (viewHolder instanceof LikesViewHolder) {
            final LikesViewHolder holder = (LikesViewHolder) viewHolder;
            final User user = dataList.get(position);
            holder.setData(mContext, user);
            holder.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile screen receives the tapped user's uid, name and image as extras
                    // under those same keys.
                    Intent myIntent = new Intent(mContext, ProfileActivity.class);
                    myIntent.putExtra("uid", user.uid);
                    myIntent.putExtra("name", user.name);
                    myIntent.putExtra("image", user.image);
                    mContext.startActivity(myIntent);
                }
            });
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

}
