/*
 * Display summary of one over: runs and label as text, counters, and the over's balls.
 */
package com.zalvevik.samaj.models;

import java.util.List;

public class Over {
    public String runs = "", over = "";
    public String players = "";
    public int extras = 0, wickets = 0, countBalls = 0, ballsThrown = 0;
    public List<BallStats> balls;
}
