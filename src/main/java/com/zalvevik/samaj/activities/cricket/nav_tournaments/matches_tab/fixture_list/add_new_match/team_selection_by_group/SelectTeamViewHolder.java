/*
 * Holds the views of one team card and fills them from a Team. setData shows exactly one of the
 * two image views: the loaded picture in the round view, or an initials avatar in the plain view.
 * The adapter attaches the click handlers to image, circle_image and select.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.add_new_match.team_selection_by_group;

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

public class SelectTeamViewHolder extends ProgressViewHolder {
    public CardView card_view;
    public TextView name, location, select;
    public ImageView image;
    public CircleImageView circle_image;

    public SelectTeamViewHolder(View view) {
        super(view);
        name = (TextView) view.findViewById(R.id.title);
        location = (TextView) view.findViewById(R.id.location);

        select = (TextView) view.findViewById(R.id.select);
        image = (ImageView) view.findViewById(R.id.image);
        card_view = (CardView) view.findViewById(R.id.card_view);
        circle_image = view.findViewById(R.id.circle_image);
    }

    public void setData(Context mContext, Team team){
        name.setText(team.name);
        location.setText(team.location);

        // teams without a picture get a round avatar with their initials
        if (!team.image.isEmpty()) {
            circle_image.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            // Glide shows the shared placeholder while loading and the no_image drawable if the
            // load fails.
            GlideApp.with(mContext)
                    .load(team.image)
                    .placeholder(Constants.placeholder)
                    .error(R.drawable.no_image)
                    .into(circle_image);
        }else{
            circle_image.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // The avatar color is keyed by gid, so the same gid always gives the same color.
            image.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(team.name), ColorGenerator.MATERIAL.getColor(team.gid)));
        }
    }
}
