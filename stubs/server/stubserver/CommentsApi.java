/*
 * Stub server endpoints for favourites, search, comments and discussions.
 */
package stubserver;

import java.util.Map;

final class CommentsApi {

    private CommentsApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
    }
}
