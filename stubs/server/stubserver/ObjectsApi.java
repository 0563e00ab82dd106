/*
 * Stub server endpoints for real estate objects (lists, filters, views, saving), cities and types.
 * An object keeps its attributes by attribute id ("attrs": {"<id>": value}, dates as Unix seconds) and
 * the ids of the articles about it ("articles"); the view answers the attributes by title, as the app shows them.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ObjectsApi {

    private static final String AREA_ATTR = "1";
    private static final int ARTICLES_PER_PAGE = 10;

    private ObjectsApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("PlayersObjectList", ObjectsApi::list);
        routes.put("PlayersCityList", ObjectsApi::cities);
        routes.put("PlayersType1List", req -> StubServer.Req.ok(req.data.list("types")));
        routes.put("PlayersObjectView", ObjectsApi::view);
        routes.put("PlayersObjectItems", ObjectsApi::articles);
        routes.put("PlayersObjectSave", ObjectsApi::save);
    }

    /** The objects by title, narrowed by type, subtype, city, area range and a search key over all fields. */
    private static JSONObject list(StubServer.Req req) throws JSONException {
        long type1 = req.getLong("type1_id", -1), type2 = req.getLong("type2_id", -1);
        long from = req.getLong("square_from", -1), to = req.getLong("square_to", -1);
        String city = req.get("city"), key = req.get("key").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        JSONArray objects = req.data.list("objects");
        for (int i = 0; i < objects.length(); i++) {
            JSONObject o = objects.getJSONObject(i);
            long area;
            try {
                area = Long.parseLong(o.getJSONObject("attrs").optString(AREA_ATTR, "-1").trim());
            } catch (NumberFormatException e) {
                area = -1;
            }
            if (type1 != -1 && o.optLong("type1_id") != type1) continue;
            if (type2 != -1 && o.optLong("type2_id") != type2) continue;
            if (!city.isEmpty() && !city.equals(o.optString("city"))) continue;
            if (from != -1 && (area < 0 || area < from)) continue;
            if (to != -1 && (area < 0 || area > to)) continue;
            if (!key.isEmpty() && !searchText(req.data, o).contains(key)) continue;
            found.add(o);
        }
        found.sort((a, b) -> a.optString("title").compareToIgnoreCase(b.optString("title")));
        JSONArray out = new JSONArray();
        for (JSONObject o : found) {
            out.put(new JSONObject().put("id", o.getLong("id")).put("title", o.optString("title"))
                    .put("type2", subtype(req.data, o.optLong("type2_id")).optString("title"))
                    .put("city", o.optString("city")).put("photo", o.optString("photo")));
        }
        return StubServer.Req.ok(out);
    }

    private static String searchText(Data data, JSONObject o) throws JSONException {
        StringBuilder text = new StringBuilder();
        for (String field : new String[]{"title", "city", "phone", "email", "site"}) text.append(o.optString(field)).append(' ');
        text.append(type(data, o.optLong("type1_id")).optString("title")).append(' ')
                .append(subtype(data, o.optLong("type2_id")).optString("title")).append(' ');
        JSONObject attrs = o.getJSONObject("attrs");
        for (java.util.Iterator<String> k = attrs.keys(); k.hasNext(); ) text.append(attrs.optString(k.next())).append(' ');
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static JSONObject cities(StubServer.Req req) throws JSONException {
        String key = req.get("key").trim().toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        JSONArray cities = req.data.list("cities");
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).optString("title").toLowerCase(Locale.ROOT).contains(key)) out.put(cities.get(i));
        }
        return StubServer.Req.ok(out);
    }

    /** One object with its subtype's attributes by title, and whether the logged-in user owns it. */
    private static JSONObject view(StubServer.Req req) throws JSONException {
        JSONObject o = req.data.byId("objects", req.getLong("id", 0));
        if (o == null) return StubServer.Req.fail(1, "Объект не найден");
        JSONObject user = req.user();
        JSONObject out = new JSONObject().put("id", o.getLong("id")).put("title", o.optString("title"))
                .put("type1_id", o.optLong("type1_id")).put("type1", type(req.data, o.optLong("type1_id")).optString("title"))
                .put("type2_id", o.optLong("type2_id")).put("type2", subtype(req.data, o.optLong("type2_id")).optString("title"))
                .put("is_owner", user != null && user.optLong("id") == o.optLong("user_id") ? 1 : 0);
        for (String field : new String[]{"city", "phone", "email", "site", "dop_info", "photo", "photo2", "photo3", "photo4", "photo5"}) {
            out.put(field, o.optString(field));
        }
        JSONObject attrs = new JSONObject();
        JSONArray defs = subtype(req.data, o.optLong("type2_id")).optJSONArray("attrs");
        for (int i = 0; defs != null && i < defs.length(); i++) {
            JSONObject def = defs.getJSONObject(i);
            String value = o.getJSONObject("attrs").optString(def.optString("id"));
            if (value.isEmpty()) continue;
            if (def.optInt("type") == 5) {
                value = new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(Long.parseLong(value) * 1000));
            }
            attrs.put(def.optString("title"), value);
        }
        if (attrs.length() > 0) out.put("attrs", attrs);
        return StubServer.Req.ok(out);
    }

    /** A page (from 0) of the articles about the object id_object. */
    private static JSONObject articles(StubServer.Req req) throws JSONException {
        JSONObject o = req.data.byId("objects", req.getLong("id_object", 0));
        JSONArray items = new JSONArray();
        JSONArray ids = o == null ? null : o.optJSONArray("articles");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject a = req.data.byId("articles", ids.getLong(i));
            if (a != null) items.put(PapersApi.row(req.data, a));
        }
        return StubServer.Req.ok(Data.page(items, (int) req.getLong("page", 0) + 1, ARTICLES_PER_PAGE));
    }

    /**
     * Adds (id_object 0, owned by the logged-in user) or edits (the owner only) an object from the app's
     * multipart form: title, city and attribute values come URL-encoded; photo..photo5 files replace a
     * slot, deleteImage..deleteImage5 = 1 empties it.
     */
    private static JSONObject save(StubServer.Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return StubServer.Req.fail(1, "Войдите в аккаунт");
        String title = decode(req.get("title")).trim(), city = decode(req.get("city")).trim();
        JSONObject sub = subtype(req.data, req.getLong("type2_id", 0));
        if (title.isEmpty() || city.isEmpty()) return StubServer.Req.fail(1, "Заполните название и город");
        if (sub.length() == 0 || !belongs(type(req.data, req.getLong("type1_id", 0)), sub)) {
            return StubServer.Req.fail(1, "Выберите тип и подтип объекта");
        }
        synchronized (req.data) {
            long id = req.getLong("id_object", 0);
            JSONObject o;
            if (id == 0) {
                id = req.data.nextId("objects");
                o = new JSONObject().put("id", id).put("user_id", user.getLong("id")).put("articles", new JSONArray());
                for (String slot : new String[]{"photo", "photo2", "photo3", "photo4", "photo5"}) o.put(slot, "");
                req.data.list("objects").put(o);
            } else {
                o = req.data.byId("objects", id);
                if (o == null) return StubServer.Req.fail(1, "Объект не найден");
                if (o.optLong("user_id") != user.getLong("id")) return StubServer.Req.fail(1, "Это не ваш объект");
            }
            o.put("title", title).put("city", city).put("type1_id", req.getLong("type1_id", 0))
                    .put("type2_id", sub.getLong("id")).put("phone", req.get("phone")).put("email", req.get("email"))
                    .put("site", req.get("site")).put("dop_info", req.get("dopInfo"));
            JSONObject attrs = new JSONObject();
            JSONArray defs = sub.optJSONArray("attrs");
            for (int i = 0; defs != null && i < defs.length(); i++) {
                String attrId = defs.getJSONObject(i).optString("id");
                String value = decode(req.get("attr" + attrId)).trim();
                if (!value.isEmpty()) attrs.put(attrId, value);
            }
            o.put("attrs", attrs);
            for (int n = 1; n <= 5; n++) {
                String slot = n == 1 ? "photo" : "photo" + n;
                if (req.files.containsKey(slot)) {
                    o.put(slot, "http://media.example/objects/" + id + "-" + n + "-" + req.files.get(slot).length + ".jpg");
                } else if (req.get(n == 1 ? "deleteImage" : "deleteImage" + n).equals("1")) {
                    o.put(slot, "");
                }
            }
            if (!hasCity(req.data, city)) {
                req.data.list("cities").put(new JSONObject().put("id", req.data.nextId("cities")).put("title", city));
            }
            return StubServer.Req.ok(new JSONObject().put("id", id)
                    .put("message", req.getLong("id_object", 0) == 0 ? "Объект добавлен" : "Изменения сохранены"));
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean hasCity(Data data, String title) throws JSONException {
        JSONArray cities = data.list("cities");
        for (int i = 0; i < cities.length(); i++) if (cities.getJSONObject(i).optString("title").equals(title)) return true;
        return false;
    }

    private static JSONObject type(Data data, long id) {
        JSONObject type = data.byId("types", id);
        return type == null ? new JSONObject() : type;
    }

    /** The subtype with this id (under any type), or an empty object. */
    private static JSONObject subtype(Data data, long id) throws JSONException {
        JSONArray types = data.list("types");
        for (int i = 0; i < types.length(); i++) {
            JSONArray childs = types.getJSONObject(i).getJSONArray("childs");
            for (int j = 0; j < childs.length(); j++) if (childs.getJSONObject(j).optLong("id") == id) return childs.getJSONObject(j);
        }
        return new JSONObject();
    }

    private static boolean belongs(JSONObject type, JSONObject sub) throws JSONException {
        JSONArray childs = type.optJSONArray("childs");
        for (int j = 0; childs != null && j < childs.length(); j++) if (childs.getJSONObject(j) == sub) return true;
        return false;
    }
}
