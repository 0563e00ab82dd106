/*
 * Stub server endpoints for journal issues and their articles, subscriptions and print prices.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.Map;
import java.util.regex.Pattern;

final class JournalApi {

    /** Articles a page of an issue. */
    private static final int PER_PAGE = 10;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private JournalApi() {
    }

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("journalList", JournalApi::journalList);
        routes.put("JournalArticleList", JournalApi::articleList);
        routes.put("JournalArticleView", JournalApi::articleView);
        routes.put("SubscribeData", req -> StubServer.Req.ok(req.data.root().getJSONObject("print_subscription")));
        routes.put("SubscribeProcess", JournalApi::subscribeProcess);
        routes.put("SubscribeStoreAppProcess", JournalApi::storeAppProcess);
    }

    /** The issues, newest first. */
    private static JSONObject journalList(StubServer.Req req) throws JSONException {
        JSONArray journals = req.data.list("journals");
        JSONArray out = new JSONArray();
        for (int i = 0; i < journals.length(); i++) {
            JSONObject j = journals.getJSONObject(i);
            out.put(new JSONObject().put("id", j.getLong("id")).put("number", j.getString("number"))
                    .put("month", j.getString("month")).put("year", j.getString("year")).put("image", j.getString("image")));
        }
        return StubServer.Req.ok(out);
    }

    /** One page (page from 0) of the articles of the issue j_number_id. */
    private static JSONObject articleList(StubServer.Req req) throws JSONException {
        long issue = req.getLong("j_number_id", 0);
        JSONArray articles = req.data.list("journal_articles");
        JSONArray found = new JSONArray();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject a = articles.getJSONObject(i);
            if (a.getLong("j_number_id") == issue) found.put(row(req.data, a));
        }
        return StubServer.Req.ok(Data.page(found, (int) req.getLong("page", 0) + 1, PER_PAGE));
    }

    /**
     * One article with its see-also (the other articles of its issue). A paid article answers error 2
     * unless the logged-in user has bought the subscription.
     */
    private static JSONObject articleView(StubServer.Req req) throws JSONException {
        JSONObject a = req.data.byId("journal_articles", req.getLong("id", 0));
        if (a == null) return StubServer.Req.fail(1, "Материал не найден");
        JSONObject user = req.user();
        if (a.optInt("paid") == 1 && (user == null || user.optInt("purchased") != 1)) {
            return StubServer.Req.fail(2, "Материал доступен по подписке");
        }
        JSONObject out = row(req.data, a).put("announcement", a.optString("announcement"))
                .put("description", a.optString("description"));
        boolean favourite = false;
        JSONArray favourites = req.data.list("favourites");
        for (int i = 0; user != null && i < favourites.length(); i++) {
            JSONObject f = favourites.getJSONObject(i);
            favourite |= f.optLong("id_user") == user.optLong("id") && f.optLong("id_item") == a.getLong("id");
        }
        int comments = 0;
        JSONArray all = req.data.list("comments");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optLong("id_item") == a.getLong("id")) comments++;
        out.put("is_favorite", favourite ? 1 : 0).put("comment_count", comments).put("new_comment_count", 0);
        JSONArray articles = req.data.list("journal_articles");
        JSONArray seeAlso = new JSONArray();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject o = articles.getJSONObject(i);
            if (o.getLong("j_number_id") == a.getLong("j_number_id") && o.getLong("id") != a.getLong("id")) {
                seeAlso.put(row(req.data, o));
            }
        }
        return StubServer.Req.ok(out.put("see_also", seeAlso));
    }

    /** An article as a list row, with its issue's number, month and year and its rubric's name. */
    private static JSONObject row(Data data, JSONObject a) throws JSONException {
        JSONObject issue = data.byId("journals", a.getLong("j_number_id"));
        JSONObject rubric = data.byId("rubrics", a.optLong("rubric_id"));
        JSONObject out = new JSONObject().put("obj_type", 5);
        for (String key : new String[]{"id", "j_number_id", "title", "date", "create_time", "author", "rubric_id", "image", "url"}) {
            out.put(key, a.opt(key));
        }
        return out.put("journal_number", issue.getString("number")).put("month", issue.getString("month"))
                .put("year", issue.getString("year")).put("rubric", rubric == null ? "" : rubric.getString("title"));
    }

    /** A print subscription order for 6 or 12 months (type): checks the contact fields and keeps the order. */
    private static JSONObject subscribeProcess(StubServer.Req req) throws JSONException {
        String name = decoded(req, "name").trim();
        String phone = decoded(req, "phone").replaceAll("[^0-9+]", "");
        String email = decoded(req, "email").trim();
        String months = req.get("type");
        String price = req.data.root().getJSONObject("print_subscription").optString("subs_price" + months);
        if (name.isEmpty() || phone.isEmpty() || email.isEmpty()) return StubServer.Req.fail(1, "Заполните имя, телефон и e-mail");
        if (!EMAIL.matcher(email).matches()) return StubServer.Req.fail(1, "Неверный e-mail");
        if (phone.replace("+", "").length() < 10) return StubServer.Req.fail(1, "Неверный номер телефона");
        if (price.isEmpty()) return StubServer.Req.fail(1, "Нет подписки на " + months + " мес.");
        JSONObject user = req.user();
        long id = req.data.nextId("print_orders");
        req.data.list("print_orders").put(new JSONObject().put("id", id).put("id_user", user == null ? 0 : user.getLong("id"))
                .put("name", name).put("phone", phone).put("email", email).put("months", Integer.parseInt(months))
                .put("price", price));
        return StubServer.Req.ok(new JSONObject().put("message", "Заявка №" + id + " на печатный журнал на " + months
                + " мес. принята, стоимость " + price + " ₽. Мы свяжемся с вами по телефону " + phone + "."));
    }

    /** A field that the app sent Uri-encoded (as its form values are). */
    private static String decoded(StubServer.Req req, String key) {
        try {
            return URLDecoder.decode(req.get(key), "UTF-8");
        } catch (Exception e) {
            return req.get(key);
        }
    }

    /** A subscription bought in the app store: kept for the logged-in user, who is then a subscriber (purchased = 1). */
    private static JSONObject storeAppProcess(StubServer.Req req) throws JSONException {
        JSONObject user = req.user();
        if (user == null) return StubServer.Req.fail(1, "Войдите, чтобы оформить подписку");
        if (req.get("orderId").isEmpty()) return StubServer.Req.fail(1, "Нет номера заказа");
        req.data.list("store_orders").put(new JSONObject().put("id", req.data.nextId("store_orders"))
                .put("id_user", user.getLong("id")).put("order_id", req.get("orderId"))
                .put("months", req.getLong("subscribe_length", 0)).put("price", req.get("price"))
                .put("time", req.get("subscribe_time")).put("source", req.get("subs_source")).put("os_type", req.get("os_type")));
        user.put("purchased", 1);
        return StubServer.Req.ok(new JSONObject().put("message", "Подписка оформлена"));
    }
}
