/*
 * Holds one player's leaderboard statistics as strings and formats them for display. Most getters
 * return their field as it is. getAvg, getStrikeRate and getEconomy turn null into "-", and the
 * first two choose batting or bowling values by a flag. getTxt_bat and getTxt_ball return null
 * until setTxt_bat and setTxt_ball have run; those setters join the stats with an HTML separator.
 * getOversBowled parses the ball string and passes it to Constants.getOver.
 */
package com.zalvevik.samaj.models;

import com.zalvevik.samaj.constants.Constants;

public class LeaderBoardModel {

	private String uid, name, detail, image, m, r, hr, avg, sr;
	private String w, b, hw, eco, sixes, fours, fifties, centuries;
	private String rc, inn, maiden, t_name, star_type, notOut;
	/**
	 * bsr and bavg have no setters here; only the bowling branches, getStrikeRate(false) and
	 * getAvg(false), read them.
	 */
	private String bsr;
	private String bavg;
	private String txt_ball, txt_bat;
	/**
	 * bf has only a getter; setTxt_bat prints it in brackets after the runs.
	 */
	private String bf;

	public String getNotOut() {
		return notOut;
	}

	public String getBallsFaced() {
		return bf;
	}

	public void setNotOut(String notOut) {
		this.notOut = notOut;
	}

	public String getTeamName() {
		return t_name;
	}

	public void setTeamName(String teamName) {
		this.t_name = teamName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTotalMatch() {
		return m;
	}

	public void setTotalMatch(String totalMatch) {
		this.m = totalMatch;
	}

	public String getTotalRuns() {
		return r;
	}

	public void setTotalRuns(String totalRuns) {
		this.r = totalRuns;
	}

	public String getHighestRun() {
		return hr;
	}

	public void setHighestRun(String highestRun) {
		this.hr = highestRun;
	}

	/**
	 * With isBatsman true the value comes from avg, otherwise from bavg, and null becomes "-". So
	 * getAvg(false) with bavg null gives "-", and the result is never null.
	 */
	public String getAvg(boolean isBatsman) {
		if (isBatsman)
			return avg == null ? "-" : avg;
		else
			return bavg == null ? "-" : bavg;
	}

	public void setAvg(String avg) {
		this.avg = avg;
	}

	public String getStrikeRate(boolean isBatsman) {
		if (isBatsman)
			return sr == null ? "-" : sr;
		else
			return bsr == null ? "-" : bsr;
	}

	public void setStrikeRate(String strikeRate) {
		this.sr = strikeRate;
	}

	public String getTotalWickets() {
		return w;
	}

	public void setTotalWickets(String totalWickets) {
		this.w = totalWickets;
	}

	public String getBalls() {
		return b;
	}

	public void setBalls(String balls) {
		this.b = balls;
	}

	public String getHighestWicket() {
		return hw;
	}

	public void setHighestWicket(String highestWicket) {
		this.hw = highestWicket;
	}

	public String getEconomy() {
		return eco == null ? "-" : eco;
	}

	public void setEconomy(String economy) {
		this.eco = economy;
	}

	public String getSixes() {
		return sixes;
	}

	public void setSixes(String sixes) {
		this.sixes = sixes;
	}

	public String getFours() {
		return fours;
	}

	public void setFours(String fours) {
		this.fours = fours;
	}

	public String getFifties() {
		return fifties;
	}

	public void setFifties(String fifties) {
		this.fifties = fifties;
	}

	public String getCenturies() {
		return centuries;
	}

	public void setCenturies(String centuries) {
		this.centuries = centuries;
	}

	public String getTotalInnings() {
		return inn;
	}

	public void setTotalInnings(String totalInnings) {
		this.inn = totalInnings;
	}

	public String getMaiden() {
		return maiden;
	}

	public String getRunsConceded() {
		return rc;
	}

	public void setMaiden(String maiden) {
		this.maiden = maiden;
	}

	/**
	 * A null or non-numeric b makes parseInt throw. The catch prints a line and the method returns
	 * 0, so b of "abc" gives 0.0.
	 */
	public float getOversBowled() {
		float over = 0;
		try {
			over = Constants.getOver(Integer.parseInt(b));
		} catch (Exception e) {
			System.out.println("Ball Exception");
		}
		return over;
	}

	/**
	 * star_type must not be null, because contains is called on it directly. The checks run mom,
	 * then bat, then ball, so a value containing both "mom" and "bat" gets "Player of the match".
	 * Any other value gives "".
	 */
	public String getStarTitle() {
		if (star_type.contains("mom"))
			return "Player of the match";
		else if (star_type.contains("bat")) {
			return "Best Batsman";
		} else if (star_type.contains("ball")) {
			return "Best Bowler";
		} else
			return "";
	}

	public String getTxt_ball() {
		return txt_ball;
	}

	public String getTxt_bat() {
		return txt_bat;
	}

	/**
	 * The " e" suffix appears only when eco is non-null; with eco null, getEconomy shows just "-".
	 * Other null fields print as "null". For example, maiden "0", rc "20", w "2" and eco "8.5"
	 * give the overs from Constants.getOver, then 0 M, 20 R, 2 W and 8.5 e between separators.
	 */
	public void setTxt_ball() {
		// The &#160 pairs are non-breaking spaces around a grey bar, so this text needs HTML
		// rendering.
		String div = "<font color='#cccccc'>&#160&#160 | &#160&#160</font>";
		txt_ball = getOversBowled() + " Ov" + div + maiden + " M" + div + rc + " R" + div + w
				+ " W"
				+ div + getEconomy() + (eco == null ? "" : " e");
	}

	/**
	 * The " SR" suffix follows only a non-null sr. For example, r "45", bf "30", fours "5", sixes
	 * "2" and sr "150" give 45(30), 5(4s), 2(6s) and 150 SR between separators.
	 */
	public void setTxt_bat() {
		String div = "<font color='#cccccc'>&#160&#160 | &#160&#160</font>";
		txt_bat = r + "(" + bf + ")" + div + fours + "(4s)" + div + sixes + "(6s)" + div +
				getStrikeRate(true) + (sr == null ? "" : " SR");
	}
}
