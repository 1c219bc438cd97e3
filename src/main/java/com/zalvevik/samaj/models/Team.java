/*
 * Holds one team with its standing-table figures (matches, wins, losses, ties, no results, points
 * and net run rate) and its group, plus counters bf, b, r and wk. The count getters return the
 * numbers as text for display, so they never return null. getTeamName and toString return name as
 * it is.
 */
package com.zalvevik.samaj.models;

public class Team {

    public int nr;
    public String group_name = "";
    public String gid = "";
    public int playing;
    public String sponser;
    public Team(){

    }

    public Team(String name,String tid) {
        this.name = name;
        this.tid = tid;
    }

    public float nrr;
    public String name;
    public String captain;
    public String sid;
    public String uid;
    public String image = "";
    public int matches;
    public int wins;
    public int lost;
    public int ties;
    public int pts;
    public int wk;
    public int total_players;
    public int bf;
    public int b;
    public int r;
    public String tid;
    public String toid;
    public String location;

    @Override
    public String toString() {
        return name;
    }

    public String getGroup(){return group_name;}

    public String getTeamName()
    {
        return name;
    }

    /**
     * Converting the float by concatenation applies no rounding: 1.5f gives 1.5, and 0 gives 0.0.
     */
    public String getNetRr()
    {
        return nrr+"";
    }

    /**
     * The int counters convert plainly, so pts 4 gives 4.
     */
    public String getPoints()
    {
        return pts+"";
    }

    public String getMatches()
    {
        return matches+"";
    }

    public String getWon()
    {
        return wins+"";
    }

    public String getLost()
    {
        return lost+"";
    }

    public String getTied()
    {
        return ties+"";
    }

    public String getNoResult()
    {
        return nr+"";
    }
}
