/*
 * Binds one Team row of the add-to-group list: the constructor finds the row's views, and setData
 * resets the ADD, ADDED and spinner state, fills in the name and location, and shows either a
 * loaded image or a letter avatar in one of two image views.
 */
package com.zalvevik.samaj.activities.add_activity_from_users.add_team_to_group;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.Team;

import de.hdodenhof.circleimageview.CircleImageView;

public class AddTeamToGroupViewHolder extends ProgressViewHolder {

    public TextView share, name, shared, location;
    public ProgressBar loading;
    public ImageView image;
    public CircleImageView circle_image;

    public AddTeamToGroupViewHolder(View view) {
        super(view);
        name = (TextView) view.findViewById(R.id.title);
        location = (TextView) view.findViewById(R.id.location);
        image = (ImageView) view.findViewById(R.id.image);
        circle_image = (CircleImageView) view.findViewById(R.id.circle_image);
        shared = (TextView) view.findViewById(R.id.shared);
        share = (TextView) view.findViewById(R.id.share);
        loading = (ProgressBar) view.findViewById(R.id.loading);
    }

    /**
     * Each bind shows ADD and hides ADDED and the spinner, so a recycled row never keeps the state
     * of an earlier team; the adapter changes them only after a tap.
     */
    public void setData(Context mContext, final Team team) {
        share.setText("ADD");
        shared.setText("ADDED");
        shared.setBackgroundColor(0xfff);

        loading.setVisibility(View.GONE);
        shared.setVisibility(View.GONE);
        share.setVisibility(View.VISIBLE);

        name.setText(team.name);
        location.setText(team.location);

        // A non-empty image URL is loaded into the circular view, with the placeholder shown while
        // loading and no_image on failure; team.image must not be null, or isEmpty throws.
        if (!team.image.isEmpty()) {
            circle_image.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);

            GlideApp.with(mContext).load(team.image)
                    .placeholder(Constants.placeholder).error(R.drawable.no_image)
                    .into(circle_image);
        } else {
            circle_image.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);

            // With no image, a round avatar is built from letters of the team name, coloured from
            // the MATERIAL palette keyed by gid, so the same gid always gets the same colour.
            image.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(team.name), ColorGenerator.MATERIAL.getColor(team.gid)));
        }
    }
}
