/*
 * Inflates a layout resource into a wrap-content popup and shows it centred over the window of a
 * given anchor view, all within the constructor. Callers can then keep tournament, match, team,
 * player and ball models on it through public fields and setters. The popup is already visible
 * when the constructor returns, so models set later are only stored and nothing here redraws from
 * them. Code that uses the popup reaches the inflated layout through the view field.
 */
package com.zalvevik.samaj.activities.cricket.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalvevik.samaj.models.BallStats;
import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.Player;
import com.zalvevik.samaj.models.Team;
import com.zalvevik.samaj.models.Tournament;

public class CricketPopupWindow extends PopupWindow {
    public View view;
    public Context mContext;
    public Team team;
    public Player player;
    public Match match;
    public BallStats ball;
    public Tournament tournament;
    private static CricketPopupWindow instance = null;

    public CricketPopupWindow(final Context ctx, int resource, View view) {
        // The layout is inflated with no parent, so its root is measured only by the WRAP_CONTENT
        // width and height passed here.
        super(((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setElevation exists only from API 21 (Lollipop), so older devices show the popup without
        // the shadow.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.setElevation(5.0f);
        }
        mContext = ctx;
        this.view = getContentView();
        // Outside touches together with focus let a tap outside the popup, or the back key,
        // dismiss it.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // The anchor view only supplies the window token; with CENTER and zero offsets the popup
        // sits in the middle of that window.
        showAtLocation(view, Gravity.CENTER, 0, 0);
        this.setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {

            }
        });
    }

    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    public void setBall(BallStats ball) {
        this.ball = ball;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Tournament getTournament() {
        return this.tournament;
    }

    public Match getMatch() {
        return match;
    }

    public Team getTeam() {
        return this.team;
    }

    public Player getPlayer() {
        return this.player;
    }
}
