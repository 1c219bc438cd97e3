/* Part of the backend stand-in (see ApiServer): the endpoints of the cricket tournaments area (tournaments, groups, teams, sponsors, fixtures, standings, stats). */
package com.zalvevik.samaj.server;

final class CricketEndpoints {

    private CricketEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
