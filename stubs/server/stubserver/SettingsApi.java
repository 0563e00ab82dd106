/*
 * Stub server endpoints for settings: the social links, the phone, the store ids and the
 * advertising-options flag of the Settings section.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class SettingsApi {

    private SettingsApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("settings", SettingsApi::settings);
    }

    /** The settings; the advertising-options row only while its text page ("advert_opps") exists. */
    private static JSONObject settings(StubServer.Req req) throws JSONException {
        JSONObject settings = req.data.root().getJSONObject("settings");
        JSONArray social = new JSONArray();
        JSONArray source = settings.getJSONArray("social");
        for (int i = 0; i < source.length(); i++) {
            JSONObject s = source.getJSONObject(i);
            social.put(new JSONObject().put("title", s.getString("title")).put("url", s.optString("url"))
                    .put("image", s.optString("image")));
        }
        boolean advertPage = false;
        JSONArray pages = req.data.list("pages");
        for (int i = 0; i < pages.length(); i++) {
            if ("advert_opps".equals(pages.getJSONObject(i).optString("alias"))) advertPage = true;
        }
        return StubServer.Req.ok(new JSONObject().put("social", social)
                .put("number_phone", settings.optString("number_phone"))
                .put("app_url", settings.getJSONObject("app_url"))
                .put("advert_on", settings.optInt("advert_on") == 1 && advertPage ? 1 : 0));
    }
}
