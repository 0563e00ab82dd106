/*
 * Stub server endpoints for news feeds, articles, rubric lists, text pages and radio.
 */
package stubserver;

import java.util.Map;

final class PapersApi {

    private PapersApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
    }
}
