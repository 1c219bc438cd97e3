/*
 * Binds one cricket match to a fixture card: both teams' scores, names, images, the date/time
 * line, the status text and the actions that the card and its manage button launch. The
 * constructor looks up each child view once. setData then sets every view it uses on each call, in
 * both branches of each condition, including the click listeners, so a recycled holder keeps
 * nothing from the match it showed before. Each launched activity gets the match and the
 * tournament as Gson JSON strings under the extras "match" and "tournament".
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.global.activity.match_activity.MatchViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.ManageMatchActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.MatchScorerActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.Tournament;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the views of one fixture card so they are found once per row rather than on every bind.
 */
public class FixtureViewHolder extends ProgressViewHolder {
    public TextView name,score1,score2,name2,live,date,manage,status,match_type;
    public ImageView overflow,media,media2;
    public CircleImageView media_circle,media_circle2;
    public CardView card_view;
    public FixtureViewHolder(View view) {
        super(view);
        name = (TextView) view.findViewById(R.id.title);
        score1 = (TextView) view.findViewById(R.id.score1);
        score2 = (TextView) view.findViewById(R.id.score2);
        media = (ImageView) view.findViewById(R.id.media);
        media2 = (ImageView) view.findViewById(R.id.media2);
        media_circle = (CircleImageView) view.findViewById(R.id.media_circle);
        media_circle2 = (CircleImageView) view.findViewById(R.id.media_circle2);
        name2 = (TextView) view.findViewById(R.id.title2);
        live = (TextView) view.findViewById(R.id.live);
        date = (TextView) view.findViewById(R.id.date);
        manage= (TextView) view.findViewById(R.id.manage);
        status = (TextView) view.findViewById(R.id.status);
        match_type = (TextView) view.findViewById(R.id.match_type);
        overflow = (ImageView) view.findViewById(R.id.overflow);
        card_view=(CardView) view.findViewById(R.id.card_view);
    }
    /**
     * Fills the card from match, and uses mContext for image loading and for starting activities;
     * tournament is only forwarded to the launched screens.
     */
    public void setData(final Context mContext, final Match match, final Tournament tournament){
        // The two-argument Html.fromHtml exists from API 24 and the one-argument form is
        // deprecated there, so both branches build the same markup and differ only in the call.
        if (Build.VERSION.SDK_INT >= 24) {
            // Runs/wickets are bold, followed by small "(faced/total)" overs; e.g. r1=120, w1=4,
            // faced 15.2 and overs 20 gives "120/4(15.2/20)".
            score1.setText(Html.fromHtml("<b>"+match.r1+"/"+match.w1+"</b>" +
                    "<small>("+match.getOversFaced1()+"/"+match.overs+")</small>",Html.FROM_HTML_MODE_LEGACY));

            score2.setText(Html.fromHtml("<b>"+match.r2+"/"+match.w2+"</b>" +
                    "<small>("+match.getOversFaced2()+"/"+match.overs+")</small>",Html.FROM_HTML_MODE_LEGACY));
        } else {
            score1.setText(Html.fromHtml("<b>"+match.r1+"/"+match.w1+"</b>" +
                    "<small>("+match.getOversFaced1()+"/"+match.overs+")</small>"));

            score2.setText(Html.fromHtml("<b>"+match.r2+"/"+match.w2+"</b>" +
                    "<small>("+match.getOversFaced2()+"/"+match.overs+")</small>"));
        }
        // The live badge shows for status 1 or 2 and is hidden for any other value.
        if(match.status==1 || match.status==2)
             live.setVisibility(View.VISIBLE);
        else
            live.setVisibility(View.GONE);
        // Tapping anywhere on the card opens the match view, whatever the status.
        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MatchViewActivity.class);
                intent.putExtra("match",Constants.gson.toJson(match));
                intent.putExtra("tournament",Constants.gson.toJson(tournament));
                mContext.startActivity(intent);
            }
        });
        // Any status below 2, zero and negatives included, gets START MATCH, which opens
        // ManageMatchActivity with the extra fragment=1006.
        if(match.status<2) {
            manage.setText("START MATCH");
            manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ManageMatchActivity.class);
                    intent.putExtra("match", Constants.gson.toJson(match));
                    intent.putExtra("tournament", Constants.gson.toJson(tournament));
                    intent.putExtra("fragment", 1006);
                    mContext.startActivity(intent);
                }
            });
        }
        else{
            // Status 2 or higher goes straight to the scorer screen instead of the manage screen.
            manage.setText("RESUME SCORING");
            manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent1 = new Intent(mContext, MatchScorerActivity.class);
                    intent1.putExtra("match",Constants.gson.toJson(match));
                    intent1.putExtra("tournament",Constants.gson.toJson(tournament));
                    mContext.startActivity(intent1);
                }
            });

        }
        // Only status 3 shows its message in black; every other status is blue.
        if (match.status==3)
            status.setTextColor(Color.BLACK);
        else
            status.setTextColor(Color.BLUE);
        match_type.setText("");
        // Without a match type only the date is shown; otherwise the two are joined with " | ".
        if(match.match_type.isEmpty())
            match_type.setText(match.date);
        else
            match_type.setText(match.match_type+" | "+match.date);
        date.setText(" "+match.time);
        status.setText(match.getStatusMessage());
        name.setText(match.name1);
        name2.setText(match.name2);
        // A non-empty image1 is loaded with Glide into the round view, showing
        // Constants.placeholder while loading and cric_image if loading fails, and the plain view
        // is hidden.
        if (!match.image1.isEmpty()) {
            media_circle.setVisibility(View.VISIBLE);
            media.setVisibility(View.GONE);
            GlideApp.with(mContext)
                    .load(match.image1)
                    .placeholder(Constants.placeholder)
                    .error(R.drawable.cric_image)
                    .into(media_circle);
        }
        else {
            media_circle.setVisibility(View.GONE);
            media.setVisibility(View.VISIBLE);
            // Without an image, a round letter avatar is built from name1, coloured by hashing
            // tid1, so the same team id always gets the same colour.
            media.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(match.name1), ColorGenerator.MATERIAL.getColor(match.tid1)));
        }
        // Same choice for the second team, using image2, name2 and tid2.
        if(!match.image2.isEmpty()) {
            media_circle2.setVisibility(View.VISIBLE);
            media2.setVisibility(View.GONE);
            GlideApp.with(mContext)
                    .load(match.image2)
                    .placeholder(Constants.placeholder)
                    .error(R.drawable.cric_image)
                    .into(media_circle2);
        }
        else {
            media_circle2.setVisibility(View.GONE);
            media2.setVisibility(View.VISIBLE);
            media2.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(match.name2), ColorGenerator.MATERIAL.getColor(match.tid2)));
        }
    }
}
