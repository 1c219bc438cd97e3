/* Part of the backend stand-in (see ApiServer): the endpoints of core (login, user permissions; the users, samajs and members tables that every area reads). */
package com.zalvevik.samaj.server;

final class CoreEndpoints {

    private CoreEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
