/*
 * Holds one match's state and turns it into request parameters, per-innings teams and a status
 * line. The raw per-team fields (tid1, name1, image1, r1, b1, w1, playing1 and their counterparts
 * ending in 2) are the source of truth. setTeams copies them into teamA and teamB, and
 * getInningTeam calls it every time, so the Team objects track the latest fields. tid_bat sets the
 * innings order: when it equals tid1, team A takes innings 1; otherwise team B does.
 * updateInningData writes new figures into the raw fields, and getStatusMessage reads them through
 * the Team objects.
 */
package com.zalvevik.samaj.models;

import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.constants.Constants;

public class Match {

	public int overs;
	public int is_tie, nbRun, wdRun;
	public int curr_inn, status;
	public int scorer;
	public int match_status;
	public int playing1, playing2;
	public int b1, b2, w1, w2, r1, r2;
	public String tid1, tid2, name1, name2, image1, image2;
	public String uid, toid;
	public String mid, created, date, sid, msg, time;
	public String tid_toss, tid_ball, tid_bat, tid_win, tid_lose;
	public String match_type, mtype;
	public String creator;

	/**
	 * nbRun and wdRun start at 1, match_status at -1 and mtype at "-". The team and toss ids stay
	 * null until they are set.
	 */
	public Match() {
		mid = "";
		status = 0;
		msg = "";
		overs = 0;
		nbRun = 1;
		wdRun = 1;
		time = "";
		mtype = "-";
		match_status = -1;
	}

	public String getTossParams() {
		// sid and uid are overwritten from Prefs first, so later getParams calls use these values
		// too. Unlike getParams, the string starts with "?" and fixes status=1 and mode=toss.
		sid = Prefs.get().getSid();
		uid = Prefs.get().getUid();
		return "?mid=" + mid + "&sid=" + sid + "&uid=" + uid + "&toid=" + toid + "&tid_toss=" + tid_toss + "&tid_bat=" + tid_bat + "&tid_ball=" + tid_ball + "&status=1&mode=toss";
	}

	public float getOversFaced1() {
		return Constants.getOver(b1);
	}

	public float getOversFaced2() {
		return Constants.getOver(b2);
	}

	/**
	 * A curr_inn of 1 uses innings 1's team; any other value uses innings 2's. The team's bf comes
	 * from b1 or b2. With overs 5 and bf 18 the result is 30 - 18 = 12, and it goes negative if bf
	 * exceeds overs * 6.
	 */
	public int getBallsRemaining() {
		if (curr_inn == 1) {
			return overs * 6 - getInningTeam(1).bf;
		} else {
			return overs * 6 - getInningTeam(2).bf;
		}
	}

	public String getParams() {

		return "mid=" + mid + "&sid=" + sid + "&uid=" + uid + "&toid=" + toid;
	}

	/**
	 * tid_bat must not be null. Any inn other than 1 is treated as innings 2, which is the team
	 * that did not bat first.
	 */
	public Team getInningTeam(int inn) {
		setTeams();
		Team currTeam = null;
		if (inn == 1) {
			if (tid_bat.equals(tid1))
				currTeam = teamA;
			else
				currTeam = teamB;
		} else {
			if (tid_bat.equals(tid1))
				currTeam = teamB;
			else
				currTeam = teamA;
		}

		return currTeam;
	}

	/**
	 * Makes the same choice as getInningTeam but returns name1 or name2 and does not call
	 * setTeams.
	 */
	public String getInningTeamName(int inn) {
		if (inn == 1) {
			if (tid_bat.equals(tid1))
				return name1;
			else
				return name2;
		} else {
			if (tid_bat.equals(tid1))
				return name2;
			else
				return name1;
		}
	}

	public String getInningTid(int inn) {
		if (inn == 1) {
			if (tid_bat.equals(tid1))
				return tid1;
			else
				return tid2;
		} else {
			if (tid_bat.equals(tid1))
				return tid2;
			else
				return tid1;
		}
	}

	public Team getCurrentTeam() {
		return getInningTeam(curr_inn);
	}

	public String getCurrentTeamName() {
		return getInningTeamName(curr_inn);
	}

	/**
	 * Filled by setTeams and null until its first call.
	 */
	public Team teamA, teamB;

	public void setTeams() {
		if (teamA == null)
			teamA = new Team();
		if (teamB == null)
			teamB = new Team();

		teamA.tid = tid1;
		teamA.name = name1;
		teamA.image = image1;
		teamA.r = r1;
		teamA.bf = b1;
		teamA.wk = w1;
		teamA.image = image1;
		teamA.toid = toid;
		teamA.playing = playing1;

		teamB.tid = tid2;
		teamB.name = name2;
		teamB.image = image2;
		teamB.toid = toid;
		teamB.r = r2;
		teamB.bf = b2;
		teamB.wk = w2;
		teamB.playing = playing2;
	}

	public String getTossWinningTeam() {
		return tid_toss.equals(tid1) ? name1 : name2;
	}

	/**
	 * A tid1 of the text "NULL", in any case, means there are no teams. The method then returns
	 * null, which getStatusMessage treats as a tie.
	 */
	private String getWinningTeamName() {
		if (tid1.equalsIgnoreCase("NULL"))
			return null;
		else
			return tid1.equals(tid_win) ? name1 : name2;
	}

	public void setWinTid(String t) {
		// The call changes nothing for a null t, for a t that matches neither team, or when tid1
		// is "NULL"; tid_win and tid_lose keep their old values.
		if (t != null && !tid1.equalsIgnoreCase("NULL")) {
			if (tid1.equals(t)) {
				tid_win = tid1;
				tid_lose = tid2;
			} else if (tid2.equals(t)) {
				tid_win = tid2;
				tid_lose = tid1;
			}
		}
	}

	public String getTossElectedTo() {
		return tid_toss.equals(tid_bat) ? "Bat" : "Bowl";
	}

	public String getStatusMessage() {

		// This local shadows the msg field, so the field is left unchanged.
		String msg = "";
		if (curr_inn == 1) {
			msg = getTossWinningTeam() + " won the toss and elected to " + getTossElectedTo();
		} else if (curr_inn == 0) {
			msg = "";
		} else {
			Team battingFirst = getInningTeam(1);
			Team battingSecond = getInningTeam(2);
			switch (status) {
				// While the chasing side has wickets in hand (wk below playing - 1) and balls
				// remain, the target is first runs + 1 - second runs; for example, 120 against 100
				// shows "needs 21". A chase already ahead reports a win by wickets. Otherwise the
				// two totals decide. The wicket margin is playing - 1 - wk, so 11 playing with 4
				// down gives 7.
				case 2:
					if (curr_inn == 2) {
						if (battingSecond.wk < battingSecond.playing - 1 && getBallsRemaining() > 0)
							if (battingFirst.r - battingSecond.r >= 0)
								msg = battingSecond.name + " needs " + (battingFirst.r + 1 - battingSecond.r) + " runs in " + getBallsRemaining() + " balls";
							else
								msg = battingSecond.name + " won the match by " + (battingSecond.playing - 1 - battingSecond.wk) + " wickets";
						else if (battingFirst.r - battingSecond.r > 0)
							msg = battingFirst.name + " won the match by " + (battingFirst.r - battingSecond.r) + " runs";
						else if (battingFirst.r - battingSecond.r < 0)
							msg = battingSecond.name + " won the match by " + (battingSecond.playing - 1 - battingSecond.wk) + " wickets";
						else
							msg = "Match tied";
						// This break sits inside the if, so status 2 with curr_inn other than 2
						// falls through to case 3.
						break;
					}

				// A null winner name gives a tie. Otherwise the totals decide, and equal totals
				// with is_tie 0 credit getWinningTeamName with a super over. Any other status
				// leaves msg as "".
				case 3:
					if (getWinningTeamName() == null)
						msg = "Match tied";
					else if (battingFirst.r - battingSecond.r > 0)
						msg = battingFirst.name + " won the match by " + (battingFirst.r - battingSecond.r) + " runs";
					else if (battingFirst.r - battingSecond.r < 0)
						msg = battingSecond.name + " won the match by " + (battingSecond.playing - 1 - battingSecond.wk) + " wickets";
					else if (is_tie == 0) {
						msg = getWinningTeamName() + " won the match by super over.";
					} else
						msg = "Match tied";
					break;
			}
		}
		return msg;
	}

	/**
	 * inn.tid must not be null. A tid equal to tid1 updates the first set of figures, and any
	 * other tid updates the second set. setTeams then refreshes teamA and teamB.
	 */
	public void updateInningData(MatchInning inn) {
		if (inn.tid.equals(tid1)) {
			r1 = inn.r;
			b1 = inn.b;
			w1 = inn.w;
		} else {
			r2 = inn.r;
			b2 = inn.b;
			w2 = inn.w;
		}
		setTeams();
	}

}
