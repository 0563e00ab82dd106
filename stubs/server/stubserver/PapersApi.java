/*
 * Stub server endpoints for news feeds, articles, rubric lists, text pages and radio.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class PapersApi {

    /** Rows a page of a section list. */
    static final int PER_PAGE = 4;

    private PapersApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("mainList", req -> list(req, 1, 2, 3, 4));
        routes.put("newsList", req -> list(req, 1));
        routes.put("analitList", req -> list(req, 2));
        routes.put("interviewList", req -> list(req, 3, 4));
        routes.put("newsView", req -> {
            JSONObject video = MediaApi.view(req);
            return video != null ? video : view(req, 1);
        });
        routes.put("analitView", req -> view(req, 2));
        routes.put("interviewView", req -> view(req, 3, 4));
        routes.put("pageView", PapersApi::pageView);
    }

    /** One page (page from 0) of the articles of the given types, newest first as seeded, filtered by rubric_id when asked. */
    private static JSONObject list(StubServer.Req req, int... types) throws JSONException {
        long rubric = req.getLong("rubric_id", 0);
        JSONArray articles = req.data.list("articles");
        JSONArray found = new JSONArray();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject a = articles.getJSONObject(i);
            if (ofType(a, types) && (rubric == 0 || a.optLong("rubric_id") == rubric)) found.put(row(req.data, a));
        }
        return StubServer.Req.ok(Data.page(found, (int) req.getLong("page", 0) + 1, PER_PAGE));
    }

    /**
     * One article of the endpoint's types with its see-also (others of its type, its rubric first). A paid
     * article answers error 2 unless the logged-in user has bought the subscription.
     */
    private static JSONObject view(StubServer.Req req, int... types) throws JSONException {
        JSONObject a = req.data.byId("articles", req.getLong("id", 0));
        if (a == null || !ofType(a, types)) return StubServer.Req.fail(1, "Материал не найден");
        JSONObject user = req.user();
        if (a.optInt("paid") == 1 && (user == null || user.optInt("purchased") != 1)) {
            return StubServer.Req.fail(2, "Материал доступен по подписке");
        }
        JSONObject out = row(req.data, a);
        for (String key : new String[]{"announcement", "description", "radio_time"}) out.put(key, a.optString(key));
        long id = a.getLong("id");
        out.put("is_favorite", CommentsApi.isFavourite(req.data, user, id)).put("comment_count", CommentsApi.commentCount(req.data, id))
                .put("new_comment_count", CommentsApi.newCommentCount(req.data, user, id));

        JSONArray articles = req.data.list("articles");
        JSONArray seeAlso = new JSONArray();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < articles.length() && seeAlso.length() < 3; i++) {
                JSONObject o = articles.getJSONObject(i);
                boolean sameRubric = o.optLong("rubric_id") == a.optLong("rubric_id");
                if (o.getLong("id") != id && o.optInt("obj_type") == a.optInt("obj_type")
                        && sameRubric == (pass == 0)) {
                    seeAlso.put(row(req.data, o));
                }
            }
        }
        return StubServer.Req.ok(out.put("see_also", seeAlso));
    }

    /** A text page by its alias, as a one-item list. */
    private static JSONObject pageView(StubServer.Req req) throws JSONException {
        JSONArray pages = req.data.list("pages");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject p = pages.getJSONObject(i);
            if (p.getString("alias").equals(req.get("alias"))) {
                return StubServer.Req.ok(new JSONArray().put(new JSONObject().put("title", p.optString("title"))
                        .put("text", p.optString("text")).put("image", p.optString("image"))));
            }
        }
        return StubServer.Req.fail(1, "Страница не найдена");
    }

    /** An article as a list row: its fields with the rubric's name. */
    static JSONObject row(Data data, JSONObject a) throws JSONException {
        JSONObject rubric = data.byId("rubrics", a.optLong("rubric_id"));
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "obj_type", "title", "date", "create_time", "author", "rubric_id", "image", "url", "radio_file"}) {
            out.put(key, a.opt(key));
        }
        return out.put("rubric", rubric == null ? "" : rubric.getString("title"));
    }

    private static boolean ofType(JSONObject a, int... types) {
        for (int t : types) if (a.optInt("obj_type") == t) return true;
        return false;
    }
}
