/*
 * Stub server endpoints for people and companies (lists, views, saving).
 */
package stubserver;

import java.util.Map;

final class DirectoryApi {

    private DirectoryApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
    }
}
