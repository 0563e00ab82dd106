/*
 * Stub server endpoints for journal issues and their articles, subscriptions and print prices.
 */
package stubserver;

import java.util.Map;

final class JournalApi {

    private JournalApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
    }
}
