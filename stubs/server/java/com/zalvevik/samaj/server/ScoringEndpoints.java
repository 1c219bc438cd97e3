/* Part of the backend stand-in (see ApiServer): the endpoints of the scoring area (squads, toss, innings, balls, results; Scores derives figures from the balls). */
package com.zalvevik.samaj.server;

final class ScoringEndpoints {

    private ScoringEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
