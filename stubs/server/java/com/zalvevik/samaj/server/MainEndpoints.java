/* Part of the backend stand-in (see ApiServer): the endpoints of the main area (posts, comments, likes, members, designations, requests, notifications, matrimonial list and share). */
package com.zalvevik.samaj.server;

final class MainEndpoints {

    private MainEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
