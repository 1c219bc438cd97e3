/*
 * Binds one Player row of the sponsor list: the constructor looks up the name, location, logo, ADD
 * and ADDED labels and the progress bar in the inflated row, and setData fills them from a Player
 * and loads its image with Glide.
 */
package com.zalvevik.samaj.activities.add_activity_from_users.add_sponsor;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.Player;

import de.hdodenhof.circleimageview.CircleImageView;

public class AddSponsorViewHolder extends ProgressViewHolder {
    public TextView name, location, share, shared;
    public CircleImageView logo;
    public ProgressBar loading;

    public AddSponsorViewHolder(View view) {
        super(view);
        name = (TextView) view.findViewById(R.id.name);
        location = (TextView) view.findViewById(R.id.location);
        logo = (CircleImageView) view.findViewById(R.id.profile);
        shared = (TextView) view.findViewById(R.id.shared);
        share = (TextView) view.findViewById(R.id.share);
        loading = (ProgressBar) view.findViewById(R.id.loading);
    }

    public void setData(final Context mContext, final Player player) {
        share.setText("ADD");
        shared.setText("ADDED");
        shared.setBackgroundColor(0xfff);

        // All three status views are hidden first because a recycled holder keeps the visibility
        // left by its previous row; then exactly one of ADD or ADDED is shown, picked by whether
        // isAdded is non-zero, and the spinner stays hidden.
        loading.setVisibility(View.GONE);
        shared.setVisibility(View.GONE);
        share.setVisibility(View.GONE);

        if (player.isAdded != 0) {
            shared.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.VISIBLE);
        }


        name.setText(player.name);
        location.setText(player.location);

        Glide.with(mContext).load(player.image).into(logo);
    }
}
