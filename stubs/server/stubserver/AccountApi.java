/*
 * Stub server endpoints for users: logging in and the account.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

final class AccountApi {

    private AccountApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("Authorization", AccountApi::authorization);
    }

    /**
     * Logs in by e-mail and password and hands out a new token. An unknown e-mail registers a new user
     * with no name yet (is_new), who then fills in the account.
     */
    private static JSONObject authorization(StubServer.Req req) throws JSONException {
        String email = req.get("email").trim();
        JSONArray users = req.data.list("users");
        JSONObject user = null;
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("email").equalsIgnoreCase(email)) user = users.getJSONObject(i);
        }
        if (user == null) {
            user = new JSONObject().put("id", req.data.nextId("users")).put("email", email)
                    .put("password", req.get("password")).put("name", "").put("surname", "");
            users.put(user);
        } else if (!user.optString("password").equals(req.get("password"))) {
            return StubServer.Req.fail(1, "Неверный e-mail или пароль");
        }
        user.put("token", UUID.randomUUID().toString());
        return StubServer.Req.ok(new JSONObject().put("id", user.getLong("id")).put("token", user.getString("token"))
                .put("name", user.optString("name")).put("last_name", user.optString("surname"))
                .put("personal_info", user.optString("personal_info"))
                .put("is_new", user.optString("name").isEmpty() ? 1 : 0));
    }
}
