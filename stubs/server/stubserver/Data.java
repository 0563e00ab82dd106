/*
 * The stub server's data: the seed files in stubs/seed/, read anew by reset(), plus what the app posts.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Data {

    private JSONObject root;

    Data() throws Exception {
        reset();
    }

    /** Forgets what was posted: back to the seed files (stubs/seed/*.json, one an area; each top-level key stands in one file). */
    public synchronized void reset() throws Exception {
        root = new JSONObject();
        File[] seeds = new File("stubs/seed").listFiles((dir, name) -> name.endsWith(".json"));
        java.util.Arrays.sort(seeds);
        for (File seed : seeds) {
            JSONObject part = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                String key = keys.next();
                root.put(key, part.get(key));
            }
        }
    }

    public synchronized JSONObject root() {
        return root;
    }

    public synchronized JSONArray list(String name) {
        JSONArray list = root.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            try {
                root.put(name, list);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    public synchronized JSONObject byId(String list, long id) {
        JSONArray items = list(list);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && item.optLong("id") == id) return item;
        }
        return null;
    }

    /** The user that the request's id_user and token name, or null for an anonymous request. */
    public synchronized JSONObject user(StubServer.Req req) {
        JSONObject user = byId("users", req.getLong("id_user", 0));
        String token = req.get("token");
        return user != null && !token.isEmpty() && token.equals(user.optString("token")) ? user : null;
    }

    /** The next free id of a list. */
    public synchronized long nextId(String list) {
        long max = 0;
        JSONArray items = list(list);
        for (int i = 0; i < items.length(); i++) max = Math.max(max, items.optJSONObject(i).optLong("id"));
        return max + 1;
    }

    /** Page number page (from 1) of items, perPage a page. */
    public static JSONArray page(JSONArray items, int page, int perPage) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (page - 1) * perPage); i < Math.min(items.length(), page * perPage); i++) {
            out.put(items.opt(i));
        }
        return out;
    }
}
