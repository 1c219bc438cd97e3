/*
 * Holds one tournament with its ids, place, date, image and the isAdmin, isScorer and showList
 * flags. The status field drives both the three boolean checks and the text from getStatus.
 */
package com.zalvevik.samaj.models;

public class Tournament {
    public String toid;
    public String uid;
    public String sid;
    public String location;
    public String date;
    public String name;
    public String image = "";
    /**
     * Separate from status; none of the methods here read it.
     */
    public int is_live = -1;
    public int isAdmin = 0;
    public int status = 0;//0=upcoming, 1=live, 2=finished
    public int isScorer = 0;
    public int showList = 1;

    public Tournament() {
    }

    public Tournament(String toid) {
        this.toid = toid;
    }

    public boolean isFinished() {
        return status == 2;
    }

    public boolean isLive() {
        return status == 1;
    }

    public boolean isUpcoming() {
        return status == 0;
    }

    /**
     * Maps 0, 1 and 2 to Upcoming, Live and Finished. Any other value, such as -1, also gives
     * Upcoming, while isUpcoming is true only for 0.
     */
    public String getStatus() {
        String text;
        switch (status) {
            case 0:
                text = "Upcoming";
                break;
            case 1:
                text = "Live";
                break;
            case 2:
                text = "Finished";
                break;
            default:
                text = "Upcoming";

        }
        return text;
    }


}
