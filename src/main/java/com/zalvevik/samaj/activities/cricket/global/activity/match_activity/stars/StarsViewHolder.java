/*
 * Holds one star row: the constructor looks up its views once, and setData fills them from a
 * LeaderBoardModel each time the adapter binds the row. Batting and bowling texts are rendered as
 * HTML, tapping the photo opens the player screen and the share button sends a screenshot of the
 * row.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.match_activity.stars;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.global.activity.player_activity.PlayerViewActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.LeaderBoardModel;
import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.Player;
import com.zalvevik.samaj.models.Tournament;

public class StarsViewHolder extends ProgressViewHolder {

    public TextView tvTitle,tvPlayerName,tvTeamName,txt_batting,txt_bowling,txt_runout,txt_catches;
    FloatingActionButton fab_share;
    RelativeLayout layout;
    ImageView ivPlayer;
    LinearLayoutManager layoutManager;
    public StarsViewHolder(View view) {
        super(view);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvPlayerName = (TextView) view.findViewById(R.id.tvPlayerName);
        tvTeamName = (TextView) view.findViewById(R.id.tvTeamName);
        txt_batting = (TextView) view.findViewById(R.id.txt_batting);
        txt_bowling = (TextView) view.findViewById(R.id.txt_bowling);
        txt_runout = (TextView) view.findViewById(R.id.txt_runout);
        txt_catches = (TextView) view.findViewById(R.id.txt_catches);
        fab_share = (FloatingActionButton) view.findViewById(R.id.fab_share);
        layout = (RelativeLayout) view.findViewById(R.id.layout);
        ivPlayer = (ImageView) view.findViewById(R.id.ivPlayer);
    }

    public void setData(final Context mContext, final LeaderBoardModel model, Match match, final Tournament tournament) {
        tvTitle.setText(model.getStarTitle());
        tvPlayerName.setText(model.getName());
        tvTeamName.setText(model.getTeamName());
        // From API 24 the flags overload is used, where 0 means legacy mode; older releases only
        // have the single-argument form. The texts were prepared by setTxt_bat and setTxt_ball
        // when the fragment parsed the row.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            txt_batting.setText(Html.fromHtml(model.getTxt_bat(), 0));
        else
            txt_batting.setText(Html.fromHtml(model.getTxt_bat()));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            txt_bowling.setText(Html.fromHtml(model.getTxt_ball(), 0));
        else
            txt_bowling.setText(Html.fromHtml(model.getTxt_ball()));

        // Glide shows the shared placeholder while loading and cric_image if the load fails.
        GlideApp.with(mContext).load(model.getImage())
                .placeholder(Constants.placeholder)
                .error(R.drawable.cric_image)
                .into(ivPlayer);
		// Listeners are set again on every bind, so a recycled row always refers to its current
		// model and tournament.
		ivPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(mContext,PlayerViewActivity.class);
				// Both extras travel as Gson JSON strings under the keys player and tournament.
				intent.putExtra("player", Constants.gson.toJson(getPlayer(model)));
				intent.putExtra("tournament", Constants.gson.toJson(tournament));
				mContext.startActivity(intent);
			}
		});
        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screenshot is taken of the row's layout at click time; the share text
                // carries the store link with the user's sid as referrer.
                Constants.shareItemBitmap(mContext,Constants.getScreenShotBitmap(layout), "Shared from Samajbook!\nDOWNLOAD: https://play.google.com/store/apps/details?id=com.zalvevik.samaj&referrer="+ Prefs.get().getSid());
            }
        });
	}

    /**
     * Builds a minimal Player from the name, image and uid only; any other Player fields keep
     * their defaults.
     */
    private Player getPlayer(LeaderBoardModel model) {
        Player player=new Player();
        player.name=model.getName();
       player.image=model.getImage();
        player.uid=model.getUid();
        return player;
    }

}
