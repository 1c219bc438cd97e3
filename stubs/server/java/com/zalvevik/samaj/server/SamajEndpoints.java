/* Part of the backend stand-in (see ApiServer): the endpoints of the samaj area (samaj lists, register, view, join, leave, edit; profile; matrimonial forms and view). */
package com.zalvevik.samaj.server;

final class SamajEndpoints {

    private SamajEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
