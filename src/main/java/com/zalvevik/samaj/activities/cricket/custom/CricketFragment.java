package com.zalvevik.samaj.activities.cricket.custom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.Team;
import com.zalvevik.samaj.models.Tournament;

/**
 * Base of the cricket fragments: holds the tournament, match and team the fragment works on. The
 * host either sets them before the fragment is added or passes them as JSON arguments under
 * "tournament", "match" and "team"; an argument fills only a value that was not set.
 */
public class CricketFragment extends Fragment {

    public Tournament tournament;
    public Match match;
    public Team team;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (tournament == null && args.getString("tournament") != null)
                tournament = Constants.gson.fromJson(args.getString("tournament"), Tournament.class);
            if (match == null && args.getString("match") != null) {
                match = Constants.gson.fromJson(args.getString("match"), Match.class);
                if (match != null)
                    match.setTeams();
            }
            if (team == null && args.getString("team") != null)
                team = Constants.gson.fromJson(args.getString("team"), Team.class);
        }
        // the subclasses read tournament without a null check
        if (tournament == null)
            tournament = new Tournament();
    }

    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public void setTeam(Team team) {
        this.team = team;
    }
}
