/*
 * Binds one team row: the constructor finds the views, and setData fills in the name, the location
 * and one of two images. A non-empty picture string is loaded with Glide into the round image
 * view; otherwise a letter avatar goes into the plain image view. Each call sets the visibility of
 * both image views, so a recycled row does not keep the image of the team it showed before.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.group_activity.teams_in_group;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.Team;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Row for one team of a group: name, place, logo or letter avatar, and the 3-dot menu.
 */
public class GroupTeamViewHolder extends ProgressViewHolder {
    public CardView card_view;
    public TextView name, location;
    public ImageView image, overflow;
    public CircleImageView circle_image;

    public GroupTeamViewHolder(View view) {
        super(view);
        name = (TextView) view.findViewById(R.id.title);
        location = (TextView) view.findViewById(R.id.location);
        image = (ImageView) view.findViewById(R.id.image);
        circle_image = (CircleImageView) view.findViewById(R.id.circle_image);
        overflow = (ImageView) view.findViewById(R.id.overflow);
        card_view = (CardView) view.findViewById(R.id.card_view);
    }

    public void setData(Context mContext, Team team) {
        name.setText(team.name);
        location.setText(team.location);

        // teams without a picture get a round avatar with their initials
        if (!team.image.isEmpty()) {
            circle_image.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            // The shared placeholder shows while the image loads, and no_image replaces it if
            // loading fails.
            GlideApp.with(mContext)
                    .load(team.image)
                    .placeholder(Constants.placeholder)
                    .error(R.drawable.no_image)
                    .into(circle_image);
        } else {
            circle_image.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // The colour is chosen from the team's gid, so teams with the same gid always get the
            // same avatar colour, whatever their names.
            image.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(team.name), ColorGenerator.MATERIAL.getColor(team.gid)));
        }
    }
}
