/*
 * Stub server endpoints for settings.
 */
package stubserver;

import java.util.Map;

final class SettingsApi {

    private SettingsApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
    }
}
