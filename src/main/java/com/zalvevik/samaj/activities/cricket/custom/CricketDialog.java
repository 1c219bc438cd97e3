package com.zalvevik.samaj.activities.cricket.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.MatchInning;
import com.zalvevik.samaj.models.Team;
import com.zalvevik.samaj.models.Tournament;

/**
 * Base of the scorer's dialogs: holds the tournament, match, innings and team the dialog works on.
 * The dialogs draw their own title in their layout, so the window has none.
 */
public class CricketDialog extends Dialog {
    public Context mContext;
    public Tournament tournament;
    public Match match;
    public MatchInning inning;
    public Team team;

    public CricketDialog(Context ctx) {
        super(ctx);
        mContext = ctx;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public void setInning(MatchInning inning) {
        this.inning = inning;
    }

    public void setTeam(Team team) {
        this.team = team;
    }
}
