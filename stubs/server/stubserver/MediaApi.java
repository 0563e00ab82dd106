/*
 * Stub server endpoints for photo galleries and videos.
 */
package stubserver;

import java.util.Map;

final class MediaApi {

    private MediaApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
    }
}
