/*
 * Stub server endpoints for favourites, search, comments and discussions.
 * Data (stubs/seed/comments.json): comments {id, id_item, id_user, id_parent, c_time, text}; discussions
 * {id, id_user, id_item, read_id = the last comment id the user has seen there}; favourites {id, id_user, id_item}.
 * A material is looked up by id in "articles", "galleries", "videos" and "journal_articles" (their ids don't overlap).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CommentsApi {

    private static final String[] MATERIALS = {"articles", "galleries", "videos", "journal_articles"};
    private static final int PER_PAGE = 10;
    /** How many of each kind the search screen's blocks show; a block's header opens the full list. */
    private static final int BLOCK = 3;

    private CommentsApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
        put(routes, "FavouriteAdd", CommentsApi::favouriteAdd);
        put(routes, "FavouriteDelete", CommentsApi::favouriteDelete);
        put(routes, "FavouriteList", CommentsApi::favouriteList);
        put(routes, "Search", CommentsApi::search);
        put(routes, "CommentList", CommentsApi::commentList);
        put(routes, "AddComment", CommentsApi::addComment);
        put(routes, "UpdateComment", CommentsApi::updateComment);
        put(routes, "DeleteComment", CommentsApi::deleteComment);
        put(routes, "DiscussionList", CommentsApi::discussionList);
        put(routes, "DiscussionDelete", CommentsApi::discussionDelete);
    }

    /** One request at a time changes these lists. */
    private static void put(Map<String, StubServer.Handler> routes, String name, StubServer.Handler handler) {
        routes.put(name, req -> {
            synchronized (req.data) {
                return handler.handle(req);
            }
        });
    }

    // ---- for other endpoints (articles, galleries, videos, the drawer badge) ----

    /** 1 when the user has the material in favourites. */
    static int isFavourite(Data data, JSONObject user, long idItem) {
        return user != null && find(data.list("favourites"), user.optLong("id"), idItem) >= 0 ? 1 : 0;
    }

    /** All comments on the material, replies included. */
    static int commentCount(Data data, long idItem) {
        return onItem(data, idItem).size();
    }

    /** Others' comments on the material that the user has not seen, in a discussion of the user's. */
    static int newCommentCount(Data data, JSONObject user, long idItem) {
        if (user == null) return 0;
        int at = find(data.list("discussions"), user.optLong("id"), idItem);
        if (at < 0) return 0;
        long read = data.list("discussions").optJSONObject(at).optLong("read_id");
        int count = 0;
        for (JSONObject c : onItem(data, idItem)) {
            if (c.optLong("id") > read && c.optLong("id_user") != user.optLong("id")) count++;
        }
        return count;
    }

    /** The drawer badge: how many of the user's discussions have unread comments. */
    static int unreadDiscussions(Data data, JSONObject user) {
        int count = 0;
        JSONArray discussions = data.list("discussions");
        for (int i = 0; user != null && i < discussions.length(); i++) {
            JSONObject d = discussions.optJSONObject(i);
            if (d.optLong("id_user") == user.optLong("id") && newCommentCount(data, user, d.optLong("id_item")) > 0) {
                count++;
            }
        }
        return count;
    }

    // ---- favourites ----

    private static JSONObject favouriteAdd(StubServer.Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return noUser(req);
        long idItem = req.getLong("id_item", 0);
        if (material(req.data, idItem) == null) return StubServer.Req.fail(1, "Материал не найден");
        JSONArray favourites = req.data.list("favourites");
        if (find(favourites, user.getLong("id"), idItem) < 0) {
            favourites.put(new JSONObject().put("id", req.data.nextId("favourites")).put("id_user", user.getLong("id"))
                    .put("id_item", idItem));
        }
        return StubServer.Req.ok(new JSONObject().put("message", "Добавлено в избранное"));
    }

    private static JSONObject favouriteDelete(StubServer.Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return noUser(req);
        JSONArray favourites = req.data.list("favourites");
        int at = find(favourites, user.getLong("id"), req.getLong("id_item", 0));
        if (at < 0) return StubServer.Req.fail(1, "Материала нет в избранном");
        favourites.remove(at);
        return StubServer.Req.ok(new JSONObject().put("message", "Удалено из избранного"));
    }

    /** The user's favourites, the last added first. */
    private static JSONObject favouriteList(StubServer.Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return noUser(req);
        JSONArray favourites = req.data.list("favourites");
        JSONArray out = new JSONArray();
        for (int i = favourites.length() - 1; i >= 0; i--) {
            JSONObject f = favourites.getJSONObject(i);
            JSONObject m = material(req.data, f.optLong("id_item"));
            if (f.optLong("id_user") == user.getLong("id") && m != null) out.put(listItem(req.data, m).put("is_favorite", 1));
        }
        return StubServer.Req.ok(Data.page(out, (int) req.getLong("page", 0) + 1, PER_PAGE));
    }

    // ---- search ----

    /**
     * Titles and announcements containing the key, any case. Without a section: the search screen's three
     * blocks (articles, photo, video); section 1 articles, 2 videos, 3 galleries: one page of that full list.
     */
    private static JSONObject search(StubServer.Req req) throws JSONException {
        String key = req.get("key").trim().toLowerCase(Locale.ROOT);
        int page = (int) req.getLong("page", 0) + 1;
        JSONObject user = req.user();
        JSONArray articles = found(req.data, "articles", key, user);
        JSONArray galleries = found(req.data, "galleries", key, user);
        JSONArray videos = found(req.data, "videos", key, user);
        switch (req.get("section")) {
            case "1":
                return StubServer.Req.ok(Data.page(articles, page, PER_PAGE));
            case "2":
                return StubServer.Req.ok(Data.page(videos, page, PER_PAGE));
            case "3":
                return StubServer.Req.ok(Data.page(galleries, page, PER_PAGE));
            default:
                return StubServer.Req.ok(new JSONObject().put("articles", Data.page(articles, page, BLOCK))
                        .put("photo", Data.page(galleries, page, BLOCK)).put("video", Data.page(videos, page, BLOCK)));
        }
    }

    private static JSONArray found(Data data, String list, String key, JSONObject user) throws JSONException {
        JSONArray items = data.list(list);
        JSONArray out = new JSONArray();
        for (int i = 0; !key.isEmpty() && i < items.length(); i++) {
            JSONObject m = items.getJSONObject(i);
            String text = (m.optString("title") + "\n" + m.optString("announcement")).toLowerCase(Locale.ROOT);
            if (text.contains(key)) {
                out.put(listItem(data, m).put("is_favorite", isFavourite(data, user, m.optLong("id"))));
            }
        }
        return out;
    }

    /** A material as the lists show it: no body text; a rubric's title, a gallery's photo count. */
    private static JSONObject listItem(Data data, JSONObject m) throws JSONException {
        JSONObject out = new JSONObject(m.toString());
        out.remove("description");
        out.remove("photos");
        if (m.has("photos")) out.put("size", m.getJSONArray("photos").length());
        JSONObject rubric = data.byId("rubrics", m.optLong("rubric_id"));
        if (rubric != null) out.put("rubric", rubric.optString("title"));
        if (!out.has("obj_type")) out.put("obj_type", 5); // journal articles
        return out;
    }

    // ---- comments ----

    /** The material's comments, the newest thread first, each with its replies in order; reading marks them seen. */
    private static JSONObject commentList(StubServer.Req req) throws JSONException {
        long idItem = req.getLong("id_item", 0);
        if (material(req.data, idItem) == null) return StubServer.Req.fail(1, "Материал не найден");
        JSONObject user = req.user();
        List<JSONObject> comments = onItem(req.data, idItem);
        JSONArray out = new JSONArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JSONObject c = comments.get(i);
            if (c.optLong("id_parent") != 0) continue;
            JSONArray childs = new JSONArray();
            for (JSONObject r : comments) {
                if (r.optLong("id_parent") == c.optLong("id")) childs.put(comment(req.data, r, user));
            }
            out.put(comment(req.data, c, user).put("childs", childs));
        }
        if (user != null) {
            int at = find(req.data.list("discussions"), user.getLong("id"), idItem);
            if (at >= 0) req.data.list("discussions").getJSONObject(at).put("read_id", lastId(comments));
        }
        return StubServer.Req.ok(Data.page(out, (int) req.getLong("page", 0) + 1, 20));
    }

    /** A new comment or an answer (id_parent: the thread's first comment); the material joins the author's discussions. */
    private static JSONObject addComment(StubServer.Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return noUser(req);
        long idItem = req.getLong("id_item", 0);
        if (material(req.data, idItem) == null) return StubServer.Req.fail(1, "Материал не найден");
        String text = text(req);
        if (text.isEmpty()) return StubServer.Req.fail(1, "Пустой комментарий");
        long parent = req.getLong("id_parent", 0);
        JSONObject p = req.data.byId("comments", parent);
        if (parent != 0 && (p == null || p.optLong("id_item") != idItem || p.optLong("id_parent") != 0)) {
            return StubServer.Req.fail(1, "Комментарий для ответа не найден");
        }
        long id = req.data.nextId("comments");
        JSONObject c = new JSONObject().put("id", id).put("id_item", idItem).put("id_user", user.getLong("id"))
                .put("id_parent", parent).put("c_time", System.currentTimeMillis() / 1000).put("text", text);
        req.data.list("comments").put(c);
        JSONArray discussions = req.data.list("discussions");
        int at = find(discussions, user.getLong("id"), idItem);
        if (at < 0) {
            discussions.put(new JSONObject().put("id", req.data.nextId("discussions")).put("id_user", user.getLong("id"))
                    .put("id_item", idItem).put("read_id", id));
        } else {
            discussions.getJSONObject(at).put("read_id", id);
        }
        return StubServer.Req.ok(comment(req.data, c, user).put("message", "Комментарий добавлен"));
    }

    private static JSONObject updateComment(StubServer.Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return noUser(req);
        JSONObject c = own(req, user);
        if (c == null) return StubServer.Req.fail(1, "Можно изменить только свой комментарий");
        String text = text(req);
        if (text.isEmpty()) return StubServer.Req.fail(1, "Пустой комментарий");
        c.put("text", text);
        return StubServer.Req.ok(comment(req.data, c, user).put("message", "Комментарий изменён"));
    }

    private static JSONObject deleteComment(StubServer.Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return noUser(req);
        JSONObject c = own(req, user);
        if (c == null) return StubServer.Req.fail(1, "Можно удалить только свой комментарий");
        JSONArray comments = req.data.list("comments");
        for (int i = comments.length() - 1; i >= 0; i--) {
            if (comments.getJSONObject(i).optLong("id_parent") == c.getLong("id")) {
                return StubServer.Req.fail(1, "На комментарий уже ответили");
            }
        }
        for (int i = comments.length() - 1; i >= 0; i--) {
            if (comments.getJSONObject(i) == c) comments.remove(i);
        }
        return StubServer.Req.ok(new JSONObject().put("message", "Комментарий удалён"));
    }

    /** The user's own comment named by id (and id_item), or null. */
    private static JSONObject own(StubServer.Req req, JSONObject user) {
        JSONObject c = req.data.byId("comments", req.getLong("id", 0));
        return c != null && c.optLong("id_user") == user.optLong("id")
                && c.optLong("id_item") == req.getLong("id_item", 0) ? c : null;
    }

    /** The text as the app sends it: Uri-encoded inside the form field. */
    private static String text(StubServer.Req req) {
        try {
            return URLDecoder.decode(req.get("text"), "UTF-8").trim();
        } catch (Exception e) {
            return req.get("text").trim();
        }
    }

    /** A comment as the app reads it: its author's name and the text URL-encoded (the app decodes them). */
    private static JSONObject comment(Data data, JSONObject c, JSONObject user) throws JSONException {
        JSONObject author = data.byId("users", c.optLong("id_user"));
        String fio = author == null ? "" : (author.optString("name") + " " + author.optString("surname")).trim();
        try {
            return new JSONObject().put("id", c.getLong("id")).put("id_user", c.optLong("id_user"))
                    .put("id_parent", c.optLong("id_parent")).put("fio", URLEncoder.encode(fio, "UTF-8"))
                    .put("photo", author == null ? "" : author.optString("photo")).put("c_time", c.optLong("c_time"))
                    .put("text", URLEncoder.encode(c.optString("text"), "UTF-8"))
                    .put("is_owner", user != null && user.optLong("id") == c.optLong("id_user") ? 1 : 0);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- discussions ----

    /** The materials the user commented on, the latest activity first, with the count of unread comments. */
    private static JSONObject discussionList(StubServer.Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return noUser(req);
        JSONArray discussions = req.data.list("discussions");
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < discussions.length(); i++) {
            JSONObject d = discussions.getJSONObject(i);
            if (d.optLong("id_user") == user.getLong("id") && material(req.data, d.optLong("id_item")) != null) mine.add(d);
        }
        mine.sort((a, b) -> Long.compare(lastId(onItem(req.data, b.optLong("id_item"))),
                lastId(onItem(req.data, a.optLong("id_item")))));
        JSONArray out = new JSONArray();
        for (JSONObject d : mine) {
            long idItem = d.optLong("id_item");
            JSONObject item = listItem(req.data, material(req.data, idItem)).put("comment_count", commentCount(req.data, idItem));
            out.put(new JSONObject().put("item", item).put("count", newCommentCount(req.data, user, idItem)));
        }
        return StubServer.Req.ok(Data.page(out, (int) req.getLong("page", 0) + 1, PER_PAGE));
    }

    private static JSONObject discussionDelete(StubServer.Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return noUser(req);
        JSONArray discussions = req.data.list("discussions");
        int at = find(discussions, user.getLong("id"), req.getLong("id_item", 0));
        if (at < 0) return StubServer.Req.fail(1, "Обсуждение не найдено");
        discussions.remove(at);
        return StubServer.Req.ok(new JSONObject().put("message", "Удалено из обсуждений"));
    }

    // ---- shared ----

    /** A stale token (the user logged in elsewhere) is error 3, which logs the app out; no user at all is an error. */
    private static JSONObject noUser(StubServer.Req req) {
        return req.getLong("id_user", 0) > 0 ? StubServer.Req.fail(3, "Сессия истекла")
                : StubServer.Req.fail(1, "Войдите в аккаунт");
    }

    static JSONObject material(Data data, long id) {
        for (String list : MATERIALS) {
            JSONObject m = data.byId(list, id);
            if (m != null) return m;
        }
        return null;
    }

    /** The index of the user's row for the material in a list of {id_user, id_item}, or -1. */
    private static int find(JSONArray rows, long idUser, long idItem) {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.optJSONObject(i);
            if (r.optLong("id_user") == idUser && r.optLong("id_item") == idItem) return i;
        }
        return -1;
    }

    private static List<JSONObject> onItem(Data data, long idItem) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray comments = data.list("comments");
        for (int i = 0; i < comments.length(); i++) {
            if (comments.optJSONObject(i).optLong("id_item") == idItem) out.add(comments.optJSONObject(i));
        }
        return out;
    }

    private static long lastId(List<JSONObject> comments) {
        long max = 0;
        for (JSONObject c : comments) max = Math.max(max, c.optLong("id"));
        return max;
    }
}
