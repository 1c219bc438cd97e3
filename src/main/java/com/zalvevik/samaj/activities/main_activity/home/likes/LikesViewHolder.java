/*
 * Binds one user to a row of the likes list: name, location and an avatar loaded with Glide, with
 * a gendered drawable as the fallback. Each call hides the row's loading, share and shared views,
 * so only the user's details remain visible.
 */
package com.zalvevik.samaj.activities.main_activity.home.likes;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.User;

import de.hdodenhof.circleimageview.CircleImageView;

public class LikesViewHolder extends ProgressViewHolder {

    public TextView name, location, share, shared;
    public ProgressBar loading;
    public CircleImageView logo;

    public LikesViewHolder(View view) {
        super(view);
        name = (TextView) view.findViewById(R.id.name);
        location = (TextView) view.findViewById(R.id.location);
        share = (TextView) view.findViewById(R.id.share);
        logo = (CircleImageView) view.findViewById(R.id.profile);
        shared = (TextView) view.findViewById(R.id.shared);
        loading = (ProgressBar)view.findViewById(R.id.loading);
    }

    public void setData(Context mContext, User user) {
        loading.setVisibility(View.GONE);
        shared.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
        name.setText(user.name);
        location.setText(user.location);
        // An image string of two characters or fewer counts as no photo. Then only "male", in any
        // case, gives the man drawable, and any other gender gives the woman drawable.
        if (user.image.length() > 2) {
            Glide.with(mContext).load(user.image).into(logo);
        } else if (user.gender.equalsIgnoreCase("male"))
            Glide.with(mContext).load(R.drawable.man).into(logo);
        else
            Glide.with(mContext).load(R.drawable.woman).into(logo);
    }
}
