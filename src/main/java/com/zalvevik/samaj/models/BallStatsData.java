/*
 * Plain holder grouping a list of BallStats with stamp and iid string lists under toid, sid, uid
 * and mid.
 */
package com.zalvevik.samaj.models;

import java.util.List;

public class BallStatsData {
    public String toid;
    public String sid;
    public String uid;
    public String mid;
    public List<BallStats> balls;
    public List<String> stamps;
    public List<String> iids;
}
