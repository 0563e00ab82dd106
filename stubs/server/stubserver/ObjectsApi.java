/*
 * Stub server endpoints for real estate objects (lists, filters, views, saving), cities and types.
 */
package stubserver;

import java.util.Map;

final class ObjectsApi {

    private ObjectsApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
    }
}
