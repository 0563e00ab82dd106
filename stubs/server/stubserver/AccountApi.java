/*
 * Stub server endpoints for users: logging in (by password or a social network), restoring the
 * password, the account and its activities.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;

final class AccountApi {

    private AccountApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("Authorization", AccountApi::authorization);
        routes.put("AuthSocial", AccountApi::authSocial);
        routes.put("UserPassRestore", AccountApi::passRestore);
        routes.put("Userload", AccountApi::userLoad);
        routes.put("Usersave", AccountApi::userSave);
        routes.put("UserActivityList", req -> StubServer.Req.ok(req.data.list("activities")));
    }

    private static JSONObject byEmail(StubServer.Req req, String email) throws JSONException {
        JSONArray users = req.data.list("users");
        for (int i = 0; i < users.length(); i++) {
            if (!email.isEmpty() && users.getJSONObject(i).optString("email").equalsIgnoreCase(email)) return users.getJSONObject(i);
        }
        return null;
    }

    /**
     * Logs in by e-mail and password (the app percent-encodes both) and hands out a new token. An
     * unknown e-mail registers a new user with no name yet (is_new), who then fills in the account.
     */
    private static JSONObject authorization(StubServer.Req req) throws Exception {
        String email = decoded(req, "email"), password = URLDecoder.decode(req.get("password"), "UTF-8");
        JSONObject user = byEmail(req, email);
        if (user == null) {
            user = new JSONObject().put("id", req.data.nextId("users")).put("email", email)
                    .put("password", password).put("name", "").put("surname", "");
            req.data.list("users").put(user);
        } else if (!user.optString("password").equals(password)) {
            return StubServer.Req.fail(1, "Неверный e-mail или пароль");
        }
        user.put("token", UUID.randomUUID().toString());
        return StubServer.Req.ok(new JSONObject().put("id", user.getLong("id")).put("token", user.getString("token"))
                .put("name", user.optString("name")).put("last_name", user.optString("surname"))
                .put("personal_info", user.optString("personal_info"))
                .put("is_new", user.optString("name").isEmpty() ? 1 : 0));
    }

    /**
     * Logs in with a social network's token: the user who logged in before with that network's
     * profile (or who has that e-mail), else a new user made from the profile (is_new, a boolean).
     * The app percent-encodes the token and the profile's fields.
     */
    private static JSONObject authSocial(StubServer.Req req) throws JSONException {
        String provider = req.get("oid_provider");
        String token = decoded(req, "access_token");
        if (provider.isEmpty() || token.isEmpty()) return StubServer.Req.fail(1, "Нет ответа от социальной сети");
        String social = provider + ":" + decoded(req, "name") + " " + decoded(req, "last_name");
        JSONObject user = byEmail(req, decoded(req, "email"));
        JSONArray users = req.data.list("users");
        for (int i = 0; user == null && i < users.length(); i++) {
            if (social.equals(users.getJSONObject(i).optString("social"))) user = users.getJSONObject(i);
        }
        boolean isNew = user == null;
        if (isNew) {
            user = new JSONObject().put("id", req.data.nextId("users")).put("email", decoded(req, "email"))
                    .put("password", "").put("name", decoded(req, "name")).put("surname", decoded(req, "last_name"))
                    .put("photo", decoded(req, "photo")).put("social", social);
            users.put(user);
        }
        user.put("token", UUID.randomUUID().toString());
        return StubServer.Req.ok(new JSONObject().put("id", user.getLong("id")).put("token", user.getString("token"))
                .put("name", user.optString("name")).put("last_name", user.optString("surname"))
                .put("email", user.optString("email")).put("photo", user.optString("photo")).put("is_new", isNew));
    }

    /** Mails a new password to a known e-mail: the user's password is replaced by it. */
    private static JSONObject passRestore(StubServer.Req req) throws JSONException {
        String email = req.get("email").trim();
        JSONObject user = byEmail(req, email);
        if (user == null) return StubServer.Req.fail(1, "Пользователь с e-mail " + email + " не найден");
        user.put("password", UUID.randomUUID().toString().substring(0, 8));
        return StubServer.Req.ok(new JSONObject().put("message", "Новый пароль отправлен на " + email));
    }

    /** The logged-in user's account, with the names of their activities. */
    private static JSONObject userLoad(StubServer.Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return StubServer.Req.fail(3, "Войдите снова");
        return StubServer.Req.ok(new JSONObject().put("name", user.optString("name"))
                .put("last_name", user.optString("surname")).put("year", user.optString("year"))
                .put("sex", user.optString("sex")).put("company", user.optString("company"))
                .put("position", user.optString("position")).put("email", user.optString("email"))
                .put("phone", user.optString("phone")).put("photo", user.optString("photo"))
                .put("activity_list", user.optString("activity_list"))
                .put("activity_names", activityNames(req, user.optString("activity_list")))
                .put("personal_info", user.optString("personal_info")));
    }

    private static String activityNames(StubServer.Req req, String ids) throws JSONException {
        StringBuilder names = new StringBuilder();
        for (String id : ids.split(",")) {
            JSONObject activity = id.trim().isEmpty() ? null : req.data.byId("activities", Long.parseLong(id.trim()));
            if (activity != null) names.append(names.length() == 0 ? "" : ", ").append(activity.getString("name"));
        }
        return names.toString();
    }

    /**
     * Saves the logged-in user's account from the multipart form (the app percent-encodes the text
     * fields); a sent photo gets a new image URL, deleteImage=1 drops it.
     */
    private static JSONObject userSave(StubServer.Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return StubServer.Req.fail(3, "Войдите снова");
        if (decoded(req, "name").isEmpty()) return StubServer.Req.fail(1, "Укажите имя");
        user.put("name", decoded(req, "name")).put("surname", decoded(req, "last_name"))
                .put("company", decoded(req, "company")).put("position", decoded(req, "position"))
                .put("phone", req.get("phone")).put("year", req.get("year")).put("sex", req.get("sex"))
                .put("activity_list", req.get("activity_list"));
        if (!req.get("email").isEmpty()) user.put("email", req.get("email"));
        if (req.get("deleteImage").equals("1")) user.put("photo", "");
        byte[] photo = req.files.get("photo");
        if (photo != null && photo.length > 0) {
            user.put("photo", "http://media.example/users/" + user.getLong("id") + "-" + UUID.randomUUID() + ".jpg")
                    .put("photo_size", photo.length);
        }
        return StubServer.Req.ok(new JSONObject().put("message", "Данные сохранены"));
    }

    private static String decoded(StubServer.Req req, String key) {
        try {
            return URLDecoder.decode(req.get(key), "UTF-8").trim();
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
