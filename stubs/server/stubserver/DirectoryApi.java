/*
 * Stub server endpoints for people and companies (lists, views, saving).
 * A person keeps the ids of its activities ("activity_ids"), the user who added it ("owner") and the ids of
 * the articles about it ("articles"); a company keeps its city_id, activity_id and "articles". Names of
 * cities (seed/objects.json) and activities (seed/account.json) are looked up when answering.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

final class DirectoryApi {

    private static final int ARTICLES_PER_PAGE = 10;

    private DirectoryApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("PlayersPersonList", DirectoryApi::personList);
        routes.put("PlayersPersonView", DirectoryApi::personView);
        routes.put("UserView", DirectoryApi::userView);
        routes.put("PlayersCompanyList", DirectoryApi::companyList);
        routes.put("PlayersCompanyView", DirectoryApi::companyView);
        routes.put("PlayersPersonItems", req -> articles(req, "people", "id_person"));
        routes.put("PlayersCompanyItems", req -> articles(req, "companies", "id_company"));
        routes.put("PlayersPersonSave", DirectoryApi::personSave);
    }

    /** All people whose name, company, position or activities contain the key (any case). */
    private static JSONObject personList(StubServer.Req req) throws JSONException {
        String key = req.get("key").trim().toLowerCase(Locale.ROOT);
        JSONArray people = req.data.list("people"), out = new JSONArray();
        for (int i = 0; i < people.length(); i++) {
            JSONObject p = people.getJSONObject(i);
            String text = p.optString("fio") + " " + p.optString("company") + " " + p.optString("post") + " "
                    + activityNames(req.data, p);
            if (!key.isEmpty() && !text.toLowerCase(Locale.ROOT).contains(key)) continue;
            out.put(copy(p, "id", "fio", "company", "sex", "post", "email", "phone", "photo"));
        }
        return StubServer.Req.ok(out);
    }

    /** One person; its company is a link (actual_company 1) when such a company is listed; is_owner for who added it. */
    private static JSONObject personView(StubServer.Req req) throws JSONException {
        JSONObject p = req.data.byId("people", req.getLong("id", 0));
        if (p == null) return StubServer.Req.fail(1, "Человек не найден");
        JSONObject user = req.user();
        boolean listed = false;
        JSONArray companies = req.data.list("companies");
        for (int i = 0; i < companies.length(); i++) {
            listed |= companies.getJSONObject(i).optString("title").equalsIgnoreCase(p.optString("company"));
        }
        return StubServer.Req.ok(copy(p, "id", "fio", "year", "sex", "company", "post", "email", "phone", "photo", "descr")
                .put("actual_company", listed ? 1 : 0).put("activity_names", activityNames(req.data, p))
                .put("is_owner", user != null && user.optLong("id") == p.optLong("owner") ? 1 : 0));
    }

    /** A user (a comment's author) as a person card: name and surname as fio, activities from its activity_list ("1,3"). */
    private static JSONObject userView(StubServer.Req req) throws JSONException {
        JSONObject u = req.data.byId("users", req.getLong("id", 0));
        if (u == null) return StubServer.Req.fail(1, "Пользователь не найден");
        JSONArray activities = new JSONArray();
        for (String id : u.optString("activity_list").split(",")) {
            if (id.trim().matches("\\d+")) activities.put(Long.parseLong(id.trim()));
        }
        return StubServer.Req.ok(copy(u, "id", "year", "sex", "company", "email", "phone", "photo")
                .put("fio", (u.optString("name") + " " + u.optString("surname")).trim()).put("post", u.optString("position"))
                .put("activity_names", activityNames(req.data, new JSONObject().put("activity_ids", activities)))
                .put("descr", u.optString("personal_info")));
    }

    /** Companies of an activity and a city (either -1 or absent for any), whose title, city or activity contain the key. */
    private static JSONObject companyList(StubServer.Req req) throws JSONException {
        long activity = req.getLong("id_activity", -1), city = req.getLong("id_city", -1);
        String key = req.get("key").trim().toLowerCase(Locale.ROOT);
        JSONArray companies = req.data.list("companies"), out = new JSONArray();
        for (int i = 0; i < companies.length(); i++) {
            JSONObject c = company(req.data, companies.getJSONObject(i));
            if (activity != -1 && c.optLong("activity_id") != activity) continue;
            if (city != -1 && c.optLong("city_id") != city) continue;
            String text = c.optString("title") + " " + c.optString("city") + " " + c.optString("activity");
            if (!key.isEmpty() && !text.toLowerCase(Locale.ROOT).contains(key)) continue;
            out.put(copy(c, "id", "title", "city", "logo", "city_id", "activity_id", "activity"));
        }
        return StubServer.Req.ok(out);
    }

    private static JSONObject companyView(StubServer.Req req) throws JSONException {
        JSONObject c = req.data.byId("companies", req.getLong("id", 0));
        if (c == null) return StubServer.Req.fail(1, "Компания не найдена");
        return StubServer.Req.ok(copy(company(req.data, c), "id", "title", "city", "city_id", "activity_id", "activity",
                "logo", "phone", "site", "descr"));
    }

    /** The articles about a person or company, as list rows, by pages from 0. */
    private static JSONObject articles(StubServer.Req req, String list, String idKey) throws JSONException {
        JSONObject owner = req.data.byId(list, req.getLong(idKey, 0));
        JSONArray ids = owner == null ? new JSONArray() : owner.optJSONArray("articles"), rows = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject a = req.data.byId("articles", ids.getLong(i));
            if (a != null) rows.put(PapersApi.row(req.data, a));
        }
        return StubServer.Req.ok(Data.page(rows, (int) req.getLong("page", 0) + 1, ARTICLES_PER_PAGE));
    }

    /**
     * Adds (id_person 0, owned by the logged-in user) or edits (its owner only) a person from the app's
     * multipart form: fio, position, company and descr come URL-encoded; a "photo" file replaces the photo,
     * deleteImage=1 removes it.
     */
    private static JSONObject personSave(StubServer.Req req) throws Exception {
        JSONObject user = req.user();
        if (user == null) return StubServer.Req.fail(1, "Войдите в аккаунт");
        String fio = decode(req.get("fio")), post = decode(req.get("position")), company = decode(req.get("company"));
        String sex = req.get("sex"), email = req.get("email").trim();
        if (fio.isEmpty() || post.isEmpty() || company.isEmpty() || !(sex.equals("0") || sex.equals("1"))) {
            return StubServer.Req.fail(1, "Заполните обязательные поля");
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return StubServer.Req.fail(1, "Неверный e-mail");
        }
        JSONObject p;
        long id = req.getLong("id_person", 0);
        if (id == 0) {
            p = new JSONObject().put("id", req.data.nextId("people")).put("owner", user.getLong("id"))
                    .put("photo", "").put("activity_ids", new JSONArray()).put("articles", new JSONArray());
            req.data.list("people").put(p);
        } else {
            p = req.data.byId("people", id);
            if (p == null) return StubServer.Req.fail(1, "Человек не найден");
            if (p.optLong("owner") != user.getLong("id")) return StubServer.Req.fail(1, "Изменять можно только свои записи");
        }
        p.put("fio", fio).put("post", post).put("company", company).put("sex", sex).put("email", email)
                .put("phone", req.get("phone").trim()).put("year", req.get("year")).put("descr", decode(req.get("descr")));
        if (req.files.containsKey("photo")) {
            int version = p.optInt("photo_version") + 1;
            p.put("photo_version", version).put("photo", "http://media.example/people/" + p.getLong("id") + "-" + version + ".jpg");
        } else if (req.get("deleteImage").equals("1")) {
            p.put("photo", "");
        }
        return StubServer.Req.ok(new JSONObject().put("id", p.getLong("id")).put("message", "Данные сохранены"));
    }

    /** A company with its city's and activity's names. */
    private static JSONObject company(Data data, JSONObject c) throws JSONException {
        JSONObject city = data.byId("cities", c.optLong("city_id")), activity = data.byId("activities", c.optLong("activity_id"));
        return new JSONObject(c.toString()).put("city", city == null ? "" : city.optString("title"))
                .put("activity", activity == null ? "" : activity.optString("name"));
    }

    private static String activityNames(Data data, JSONObject person) {
        StringBuilder names = new StringBuilder();
        JSONArray ids = person.optJSONArray("activity_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject activity = data.byId("activities", ids.optLong(i));
            if (activity != null) names.append(names.length() > 0 ? ", " : "").append(activity.optString("name"));
        }
        return names.toString();
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) out.put(key, from.opt(key) == null ? "" : from.opt(key));
        return out;
    }

    private static String decode(String value) throws Exception {
        return URLDecoder.decode(value, StandardCharsets.UTF_8.name()).trim();
    }
}
