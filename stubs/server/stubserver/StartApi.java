/*
 * Stub server endpoints for the app's start: start-up info, menu sections, currencies, the discussion
 * badge and push-token registration.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

final class StartApi {

    private StartApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("LoadScreenData", StartApi::loadScreenData);
        routes.put("menu", req -> StubServer.Req.ok(req.data.list("menu")));
        routes.put("currency", StartApi::currency);
        routes.put("DiscussionCount", StartApi::discussionCount);
        routes.put("TokenReg", StartApi::tokenReg);
    }

    /** The start-up info; splash files by the screen densities asked, the user's own flags when logged in. */
    private static JSONObject loadScreenData(StubServer.Req req) throws JSONException {
        JSONObject info = req.data.root().getJSONObject("info");
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("adv")) out.put(key, info.get(key));
        }
        JSONObject adv = info.getJSONObject("adv");
        for (Iterator<String> keys = adv.keys(); keys.hasNext(); ) {
            String key = keys.next();
            out.put(key, adv.get(key));
        }
        out.put("file", "http://media.example/splash/" + req.get("file_name") + ".jpg");
        out.put("file2", "http://media.example/splash/" + req.get("file_name2") + ".jpg");
        JSONObject user = req.user();
        out.put("purchased", user == null ? 0 : user.optInt("purchased"));
        out.put("user_partner_id", user == null ? 0 : user.optInt("user_partner_id"));
        out.put("user_adv_free", user == null ? 0 : user.optInt("user_adv_free"));
        return StubServer.Req.ok(out);
    }

    /** Rates with the deviation from the previous rate, signed. */
    private static JSONObject currency(StubServer.Req req) throws JSONException {
        JSONArray source = req.data.list("currency");
        JSONArray out = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject rate = source.getJSONObject(i);
            double change = rate.getDouble("value") - rate.getDouble("previous");
            out.put(new JSONObject().put("name", rate.getString("name")).put("value", rate.getString("value"))
                    .put("text", rate.getString("text"))
                    .put("deviation", (change > 0 ? "+" : "") + String.format(Locale.US, "%.2f", change)));
        }
        return StubServer.Req.ok(out);
    }

    /** The drawer badge: how many of the logged-in user's discussions have unread comments. */
    private static JSONObject discussionCount(StubServer.Req req) throws JSONException {
        return StubServer.Req.ok(new JSONObject().put("count", CommentsApi.unreadDiscussions(req.data, req.user())));
    }

    private static JSONObject tokenReg(StubServer.Req req) throws JSONException {
        if (req.get("push_token").isEmpty()) return StubServer.Req.fail(1, "Нет токена");
        req.data.list("push_tokens").put(new JSONObject().put("push_token", req.get("push_token"))
                .put("platform", req.get("platform")).put("device_id", req.get("device_id"))
                .put("id_user", req.getLong("id_user", 0)));
        return StubServer.Req.ok(new JSONObject());
    }
}
