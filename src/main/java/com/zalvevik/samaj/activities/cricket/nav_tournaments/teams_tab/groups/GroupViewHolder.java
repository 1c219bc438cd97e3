/*
 * Holds the views of one team-group card in a recycled list and fills them from a TeamGroup: the
 * name, the team count and a round letter avatar coloured from the group id.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.teams_tab.groups;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.TeamGroup;

public class GroupViewHolder extends ProgressViewHolder {
    public TextView name, teams;
    public ImageView media, overflow;
    public CardView card_view;

    public GroupViewHolder(View view) {
        super(view);
        // Each lookup is cast, so the item layout must contain these ids with exactly these view
        // types.
        name = (TextView) view.findViewById(R.id.title);
        teams = (TextView) view.findViewById(R.id.total);
        media = (ImageView) view.findViewById(R.id.media);
        overflow = (ImageView) view.findViewById(R.id.overflow);
        card_view = (CardView) view.findViewById(R.id.card_view);
    }

    public void setData(Context mContext, TeamGroup group) {
        name.setText(group.name);
        // group.teams is appended after the "Teams: " label exactly as stored.
        teams.setText("Teams: " + group.teams);
        // the same round letter avatar as the group's own screen
        media.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(group.name),
                ColorGenerator.MATERIAL.getColor(group.gid)));
    }
}
