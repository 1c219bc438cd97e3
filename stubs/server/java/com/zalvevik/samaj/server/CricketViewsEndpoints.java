/* Part of the backend stand-in (see ApiServer): the endpoints of the cricket views area (groups, teams, players, sponsors of a team, scorecards, stars, player view). */
package com.zalvevik.samaj.server;

final class CricketViewsEndpoints {

    private CricketViewsEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
