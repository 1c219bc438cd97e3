/* Part of the backend stand-in (see ApiServer): the endpoints of the gallery (albums, photos) and chat (members to chat with, messages). */
package com.zalvevik.samaj.server;

final class GalleryChatEndpoints {

    private GalleryChatEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
