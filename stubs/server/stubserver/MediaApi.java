/*
 * Stub server endpoints for photo galleries and videos: the gallery list, one gallery's photos, the video
 * list, and (through view(), which newsView calls) one video. Pages count from 0, as the app asks.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class MediaApi {

    static final int GALLERIES_PER_PAGE = 2;
    static final int PHOTOS_PER_PAGE = 3;
    static final int VIDEOS_PER_PAGE = 2;

    private MediaApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("galleryList", req -> list(req, "galleries", GALLERIES_PER_PAGE));
        routes.put("videoList", req -> list(req, "videos", VIDEOS_PER_PAGE));
        routes.put("galleryPhotos", MediaApi::galleryPhotos);
    }

    /** A page of galleries or videos: rows with image, title, date, link, the photo count, the user's heart. */
    private static JSONObject list(StubServer.Req req, String name, int perPage) throws JSONException {
        JSONArray page = Data.page(req.data.list(name), (int) req.getLong("page", 0) + 1, perPage);
        JSONArray out = new JSONArray();
        for (int i = 0; i < page.length(); i++) out.put(row(req, page.getJSONObject(i)));
        return StubServer.Req.ok(out);
    }

    private static JSONObject row(StubServer.Req req, JSONObject item) throws JSONException {
        JSONObject row = new JSONObject().put("id", String.valueOf(item.getLong("id")))
                .put("title", item.getString("title")).put("date", item.getString("date"))
                .put("image", item.getString("image")).put("url", item.getString("url"))
                .put("is_favorite", CommentsApi.isFavourite(req.data, req.user(), item.getLong("id")));
        JSONArray photos = item.optJSONArray("photos");
        if (photos != null) row.put("size", String.valueOf(photos.length()));
        return row;
    }

    /** One gallery's header (title, comment counts) and a page of its photos. */
    private static JSONObject galleryPhotos(StubServer.Req req) throws JSONException {
        JSONObject gallery = req.data.byId("galleries", req.getLong("id", 0));
        if (gallery == null) return StubServer.Req.fail(1, "Галерея не найдена");
        JSONArray photos = Data.page(gallery.getJSONArray("photos"), (int) req.getLong("page", 0) + 1, PHOTOS_PER_PAGE);
        JSONArray list = new JSONArray();
        for (int i = 0; i < photos.length(); i++) list.put(new JSONObject().put("file", photos.getString(i)));
        JSONObject out = counts(req, gallery.getLong("id"), new JSONObject())
                .put("id", gallery.getLong("id")).put("title", gallery.getString("title")).put("list", list);
        return StubServer.Req.ok(out);
    }

    /**
     * newsView for a video id: the video as GetOnePaper reads it, or error 2 (subscription needed) for a paid
     * video and a user without a subscription; null when the id is no video's.
     */
    static JSONObject view(StubServer.Req req) throws JSONException {
        long id = req.getLong("id", 0);
        JSONObject item = req.data.byId("videos", id);
        if (item == null) return null;
        JSONObject user = req.user();
        if (item.optInt("paid") != 0 && (user == null || user.optInt("purchased") == 0)) {
            return StubServer.Req.fail(2, "Материал доступен по подписке");
        }
        JSONObject out = counts(req, id, row(req, item)).put("obj_type", item.getInt("obj_type"))
                .put("announcement", item.optString("announcement"));
        return StubServer.Req.ok(out);
    }

    /** Comments on the item, and the logged-in user's unread ones (CommentsApi keeps the comments). */
    private static JSONObject counts(StubServer.Req req, long id, JSONObject out) throws JSONException {
        return out.put("comment_count", CommentsApi.commentCount(req.data, id))
                .put("new_comment_count", CommentsApi.newCommentCount(req.data, req.user(), id));
    }
}
