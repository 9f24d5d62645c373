// Stand-in for the app's backend server: the two message lists: products recommended for my demands, comments on my posts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Owns no array; reads
 * <ul>
 * <li>PublishApi's "demands" and ProductApi's "products": a product with demand_id is a seller's
 * recommendation for that demand (appended, so newest last);</li>
 * <li>CircleApi's "shows" and "experiences" (author uid) and "seller_shows" (author seller_uid),
 * and its "comments" (plaza_type, subject_id, uid, time).</li>
 * </ul>
 * Both lists need login, are newest first and page PAGE items after the id the app sends
 * ("" = the first page); result {has_more: 0 | 1, products[] | comments[]}.
 */
public class MessageApi {

    /** Items per page (the app sends no count). */
    static final int PAGE = 10;

    public static void register(final StubServer s) {
        final State st = s.state();
        st.seed("/message.json");

        // PanelHomeMessageFeedProducts: last_product_id. The products recommended for the user's
        // open demands (ProductPojo as ProductApi.product shows it).
        s.on("message/feed_products", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            List<String> demands = new ArrayList<>();
            for (JsonElement e : st.list("demands")) {
                JsonObject d = e.getAsJsonObject();
                if (ProductApi.str(d, "uid").equals(uid) && !(d.has("closed") && d.get("closed").getAsBoolean())) {
                    demands.add(ProductApi.str(d, "id"));
                }
            }
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : st.list("products")) {
                if (demands.contains(ProductApi.str(e.getAsJsonObject(), "demand_id"))) {
                    all.add(0, e.getAsJsonObject());
                }
            }
            JsonArray products = new JsonArray();
            int more = page(all, req.get("last_product_id"), products);
            for (int i = 0; i < products.size(); i++) {
                products.set(i, ProductApi.product(s, products.get(i).getAsJsonObject(), uid));
            }
            return reply(more, "products", products);
        });

        // PanelHomeMessageComment: last_comment_id. Others' comments on the user's shows,
        // experiences and seller shows (Comment as CircleApi.comment shows it, with subject.type).
        s.on("message/comments", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : st.list("comments")) {
                JsonObject c = e.getAsJsonObject();
                String type = ProductApi.str(c, "plaza_type");
                JsonObject post = st.find(type.equals("1") ? "shows" : type.equals("2") ? "experiences" : "seller_shows",
                        "id", ProductApi.str(c, "subject_id"));
                if (!ProductApi.str(c, "uid").equals(uid)
                        && uid.equals(ProductApi.str(post, type.equals("3") ? "seller_uid" : "uid"))) {
                    all.add(0, c);
                }
            }
            // Newest first by time; comments of the same second keep the later one first.
            Collections.sort(all, (a, b) -> Long.compare(Long.parseLong(ProductApi.str(b, "time")),
                    Long.parseLong(ProductApi.str(a, "time"))));
            JsonArray comments = new JsonArray();
            int more = page(all, req.get("last_comment_id"), comments);
            for (int i = 0; i < comments.size(); i++) {
                JsonObject c = comments.get(i).getAsJsonObject();
                JsonObject out = CircleApi.comment(s, c);
                out.getAsJsonObject("subject").addProperty("type", Integer.parseInt(ProductApi.str(c, "plaza_type")));
                comments.set(i, out);
            }
            return reply(more, "comments", comments);
        });
    }

    private static JsonObject reply(int more, String name, JsonArray items) {
        JsonObject result = new JsonObject();
        result.addProperty("has_more", more);
        result.add(name, items);
        return StubServer.ok(result);
    }

    /**
     * Fills page with up to PAGE items after the one whose id is last ("" = from the start; an id
     * not in the list gives an empty page); 1 when more follow.
     */
    private static int page(List<JsonObject> items, String last, JsonArray page) {
        int from = 0;
        if (!last.isEmpty()) {
            from = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (ProductApi.str(items.get(i), "id").equals(last)) {
                    from = i + 1;
                }
            }
        }
        for (int i = from; i < items.size() && page.size() < PAGE; i++) {
            page.add(items.get(i));
        }
        return from + page.size() < items.size() ? 1 : 0;
    }
}
