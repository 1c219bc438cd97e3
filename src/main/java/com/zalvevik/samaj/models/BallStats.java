/*
 * ObjectBox entity for one cricket delivery, holding string ids, counts and flags, plus extras and
 * dismissal details. Player objects and display names are transient: setPlayers loads the players
 * from a Player box, and the name fields feed getOutMsg. Run figures come from r, extra and
 * ballType ("WD" or "NB"), adjusted by the Match's nbRun and wdRun. Dismissal labels and text come
 * from outType, and getParams flattens everything into a form-style parameter string.
 */
package com.zalvevik.samaj.models;

import android.content.Context;
import android.net.Uri;

import com.zalvevik.samaj.constants.Constants;

import io.objectbox.Box;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

@Entity
public class BallStats {

	@Id
	public long biid;

	public String toid, tid, mid, bid, last_updated, creator, uid, sid,
    s_uid, next_uid, next_s_uid, next_ns_uid, ns_uid, f_uid1, f_uid2, out_uid, b_uid;
	public int inn, o, ball_no, r, isBoundary, isOut, isWkt, isCount;
	/**
	 * These are not persisted; getStriker, getNonStriker and getOutBatsman read batsman1.uid, so
	 * setPlayers (or another assignment) must run first.
	 */
	public @Transient transient Player batsman1, batsman2, bowler;

    public @Transient transient String s_name, ns_name, b_name, f_name1 = "", f_name2 = "";

    public int rc = 0;
	public String runType = "", extraType = "", ballType = "", outType = "",
			outMsg;
	public int extra;
	public int disMissed;
	public int isMaiden = 0;

	public @Transient transient int isDirty = 0;
	public @Transient transient int isUploading = 0;

	public int toAdd = 1;
	public String stamp = "";

	public BallStats() {
	}

	public BallStats(String toid, String tid, String mid, int inn,
			String uid, String sid) {
		this.toid = toid;
		this.tid = tid;
		this.mid = mid;
		this.inn = inn;
		this.creator = uid;
		this.uid = uid;
		this.sid = sid;

		// The stamp holds the current epoch milliseconds as text; resetStamp refreshes it the same
		// way.
		this.last_updated = Constants.getCurrentTimeStampSQL();
		this.stamp = System.currentTimeMillis() + "";
	}

	public void resetStamp() {
		this.stamp = System.currentTimeMillis() + "";
	}

	/**
	 * Only outMsg and outType are URL-encoded; null fields appear as the text "null". Calling this
	 * also overwrites the outMsg field through getOutMsg.
	 */
	public String getParams(Context context) {
		return "bid=" + bid + "&toid=" + toid + "&tid=" + tid + "&mid=" + mid
				+ "&creator=" + creator + "&inn=" + inn + "&s_uid=" + s_uid
				+ "&next_uid=" + next_uid + "&next_s_uid=" + next_s_uid
				+ "&next_ns_uid=" + next_ns_uid + "&ns_uid=" + ns_uid
				+ "&b_uid=" + b_uid + "&f_uid1=" + f_uid1 + "&f_uid2=" + f_uid2
				+ "&out_uid=" + out_uid + "&ball_no=" + ball_no
				+ "&ballType=" + ballType + "&o=" + o + "&out_uid=" + out_uid
				+ "&r=" + r + "&runType=" + runType + "&extraType=" + extraType
				+ "&extra=" + extra + "&ballType=" + ballType + "&outMsg="
				+ Uri.encode(getOutMsg(context)) + "&isWkt=" + isWkt + "&outType="
				+ Uri.encode(outType) + "&isBoundary=" + isBoundary + "&stamp=" + stamp
				+ "&last_updated=" + last_updated + "&toAdd=" + toAdd
				+ "&isCount=" + isCount;
	}

	public int getRuns() {
		return r + extra;
	}

	/**
	 * Also stores the result in rc. Example: a wide with r 0 and extra 1 gives 1; a no-ball with r
	 * 4 and nbRun 1 gives 5; any other delivery gives r alone.
	 */
	public int getRunsConceded(Match match) {
		rc = 0;
		if (ballType.equals("WD")) {
			rc = r + extra;
		} else if (ballType.equals("NB")) {
			rc = r + match.nbRun;
		} else
			rc = r;

		return rc;
	}

	/**
	 * Removes only the penalty part of the extras: a no-ball with r 2, extra 1 and nbRun 1 gives
	 * 2.
	 */
	public int getRunsExceptNB_WD(Match match) {
		if (ballType.equals("NB")) {
			return r + extra - match.nbRun;
		} else if (ballType.equals("WD")) {
			return r + extra - match.wdRun;
		} else
			return r + extra;
	}

	public String getRunType() {

		// "Four" or "Six" only when the boundary flag is set and r is exactly 4 or 6; otherwise
		// runType is cleared to "".
		if (isBoundary == 1) {
			if (r == 4) {
				runType = "Four";
			} else if (r == 6) {
				runType = "Six";
			} else {
				runType = "";
			}
		} else {
			runType = "";
		}
		return runType;
	}

	public void setIID() {
		// Plain concatenation: toid "3", tid "7", mid "12" and ball_no 5 give bid "37125".
		bid = toid + tid + mid + ball_no;
	}

	public boolean isNoBall() {
		return ballType.equals("NB");
	}

	public boolean isWideBall() {
		return ballType.equals("WD");
	}

	public Player getStriker() {
		// Anything not matching batsman1 falls back to batsman2 without a check.
		return s_uid.equals(batsman1.uid) ? batsman1 : batsman2;
	}

	public Player getNonStriker() {
		return ns_uid.equals(batsman1.uid) ? batsman1 : batsman2;
	}

	public Player getOutBatsman() {
		return out_uid.equals(batsman1.uid) ? batsman1 : batsman2;
	}

	public boolean WicketByBowler() {
		// Returns true for any outType outside these nine, including the empty default.
		if (!outType.equals("Run Out") && !outType.equals("Action Out (Mankaded)")
				&& !outType.equals("Retired Hurt") && !outType.equals("Retired")
				&& !outType.equals("Retired Out") && !outType.equals("Absent")
				&& !outType.equals("Timed Out")
				&& !outType.equals("Hit the Ball Twice") && !outType.equals("Obstr. the Field")) {
			return true;
		}
		return false;
	}

	public void setPlayers(Box<Player> playerBox) {

		// Player ids are mid and the player uid joined as text and parsed as a long, e.g. "12" +
		// "345" gives 12345. Any non-digit text, including a null uid, makes parseLong throw.
		// Already-set players are kept.
		if (batsman1 == null)
			batsman1 = playerBox.get(Long.parseLong(mid + s_uid));
		if (batsman2 == null)
			batsman2 = playerBox.get(Long.parseLong(mid + ns_uid));
		if (bowler == null)
			bowler = playerBox.get(Long.parseLong(mid + b_uid));

	}

	public boolean shouldChangeStrikeForNextBall(Match match) {
		// True when the runs excluding the NB or WD penalty are odd: r 1 gives true, while a wide
		// whose extra equals wdRun gives 0 and so false.
		return getRunsExceptNB_WD(match) % 2 == 0 ? false : true;
	}

	public String getOutLabel() {
		// Most dismissals map to "OUT"; run out, retired hurt, retired and timed out get their own
		// short codes, and an unknown type gives "".
		return outType.equals("Bowled") ? "OUT"
				: outType.equals("Caught") ? "OUT"
						: outType.equals("Caught Behind") ? "OUT"
								: outType.equals("Caught & Bowled") ? "OUT"
										: outType.equals("Stumped") ? "OUT"
												: outType.equals("Run Out") ? "RO"
														: outType
																.equals("LBW") ? "OUT"
																: outType
																		.equals("Hit Wicket") ? "OUT"
																		: outType
																		.equals("Retired Hurt") ? "RH"
																				: outType
																				.equals("Retired Out") ? "OUT"
																						: outType.equals("Action Out (Mankaded)") ? "OUT"
																								: outType.equals("Hit the Ball Twice") ? "OUT"
																										: outType.equals("Absent") ? "OUT"
																												: outType.equals("Obstr. the Field") ? "OUT"
																														: outType.equals("Retired") ? "RTD"
																																: outType.equals("Timed Out") ? "T/O"
																																		: "";
	}

	public void setWicket() {
		isWkt = 1;
		isOut = 1;
	}

	public String getOutMsg(Context context) {
		// Reset first so an unmatched outType returns "" instead of a stale message.
		outMsg = "";

		if (outType.equals("Bowled")) {
			outMsg = "b " + b_name;
		} else if (outType
                .equals("Caught")) {
			outMsg = "c " + f_name1
					+ " b " + b_name;
		} else if (outType
                .equals("Caught Behind")) {
			outMsg = "c+ " + f_name1
					+ " b " + b_name;
		} else if (
				outType
						.equals("Caught & Bowled")) {
			outMsg = "c&b " + b_name;
		} else if (
				outType
						.equals("Stumped")) {
			outMsg = "st " + f_name1
					+ " b " + b_name;
		} else if (
				outType
						.equals("Run Out")) {
			// The second fielder is appended only if set: f_name1 "A" and f_name2 "B" give "run
			// out A, B".
			outMsg = "run out "
					+ f_name1
					+ (f_name2.isEmpty() ? "" : ", " + f_name2);
		} else if (
				outType.equals("LBW")) {
			outMsg = "lbw b " + b_name;
		} else if (
				outType
						.equals("Hit Wicket")) {
			outMsg = "hit wkt b " + b_name;
		} else if (
				outType
						.equals("Retired Hurt")) {
			outMsg = "retired hurt";
		} else if (
				outType
						.equals("Retired Out")) {
			outMsg = "retired out";
		} else if (
				outType
						.equals("Action Out (Mankaded)")) {
			outMsg = "run out (mankaded) " + b_name;
		} else if (
				outType
						.equals("Hit the Ball Twice")) {
			outMsg = "hit the ball twice";
		} else if (
				outType
						.equals("Absent")) {
			outMsg = "Absent ";
		}else if (
				outType
						.equals("Obstr. the Field")) {
			outMsg = "obstructing the field ";
		}
		else if (
				outType
						.equals("Retired")) {
			outMsg = "retired ";
		}

		return outMsg;
	}
}
