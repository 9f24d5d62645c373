// Stand-in for the app's backend server: demands and show posts: sending demands, posting shows, a demand's recommended products.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * "demands" (seeded from publish.json): DemandPojo fields id, title, price (cents), comment, tags
 * (comma-separated tag ids, "" for none), material_id (a material or sub-material id), plus
 * <ul>
 * <li>uid: the buyer; time: Unix seconds; closed: true once the buyer closed it;</li>
 * <li>source: "material" (published with PRODUCT_NEW_DEMAND), "show" (SEEK_SHOW_FEED_URL: show_id,
 * image_id, type "1" / "2" / "404" as sent) or "feed" (SEEK_DISCOVERY_FEED_URL: feed_id);</li>
 * <li>gender "0" / "1" / "2", all_seller "0" / "1" (only when sent), spec_key and spec_value (the
 * unit field the app sent, e.g. spec_diameter "8");</li>
 * </ul>
 * The products that sellers recommended for a demand are the entries of ProductApi's "products"
 * whose demand_id is the demand's id (seeded in product.json; a seller's later recommendation is
 * appended there). The demand's product list (PRODUCT_LIST_URL) shows them newest first, that is
 * in reverse array order; MessageApi lists those of a user's open (not closed) demands.
 * A posted show (POST_SHOW_URL) is added to CircleApi's "shows" array in its shape, plus image_tags:
 * the text tags of each picture ([{x, y, text}] relative to the picture, parallel to images).
 * Orders that a show may reference come from OrderApi's "orders" (status "100" = completed).
 */
public class PublishApi {

    /** Page size when the app sends no count (the app's own count is 7 too). */
    static final int PAGE = 7;

    public static void register(final StubServer s) {
        final State st = s.state();
        st.seed("/publish.json");

        // PanelSendDemand.netWorkForShow: type, show_id, image_id, material, price (cents), tags,
        // comment, all_seller, spec_*, gender.
        s.on("feed/seek_show", req -> {
            JsonObject demand = newDemand(st, req, "show");
            demand.addProperty("type", req.get("type"));
            demand.addProperty("show_id", req.get("show_id"));
            demand.addProperty("image_id", req.get("image_id"));
            return StubServer.ok(demandPojo(demand));
        });

        // PanelSendDemand.netWorkForFind: feed_id, material, price (cents), tags, comment,
        // all_seller, spec_*, gender.
        s.on("feed/seek_discovery", req -> {
            JsonObject demand = newDemand(st, req, "feed");
            demand.addProperty("feed_id", req.get("feed_id"));
            return StubServer.ok(demandPojo(demand));
        });

        // PanelMaterialList.sendDemand: material, tags, price (cents, as "1250"), comment,
        // type "0". The app toasts errdesc and reads result as an array.
        s.on("demand/new", req -> {
            JsonObject demand = newDemand(st, req, "material");
            JsonArray result = new JsonArray();
            result.add(demandPojo(demand));
            JsonObject reply = StubServer.ok(result);
            reply.addProperty("errdesc", "需求发布成功");
            return reply;
        });

        // PanelMaterialDemandDetail: demand_id.
        s.on("demand/get", req -> StubServer.ok(demandPojo(ownDemand(st, req))));

        // PanelMaterialDetailList.closeDemand: demand_id.
        s.on("demand/close", req -> {
            JsonObject demand = ownDemand(st, req);
            if (demand.has("closed") && demand.get("closed").getAsBoolean()) {
                throw new Fail(40005, "该需求已关闭");
            }
            demand.addProperty("closed", true);
            return StubServer.ok(new JsonObject());
        });

        // PanelMaterialDetailList.materialDetail: demand_id, last_product_id ("" = first page),
        // count (optional). result {has_more, products[]}.
        s.on("demand/products", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            JsonObject demand = ownDemand(st, req);
            JsonArray ids = new JsonArray();
            JsonArray all = st.list("products");
            for (int i = all.size() - 1; i >= 0; i--) {
                if (text(demand, "id").equals(text(all.get(i).getAsJsonObject(), "demand_id"))) {
                    ids.add(text(all.get(i).getAsJsonObject(), "id"));
                }
            }
            JsonArray page = new JsonArray();
            int hasMore = page(ids, req.get("last_product_id"), count(req), page);
            JsonArray products = new JsonArray();
            for (JsonElement id : page) {
                JsonObject product = ProductApi.product(s, st.find("products", "id", id.getAsString()), uid);
                // The card sizes its picture by these (pixels of the cover).
                int[] size = size(st, product.get("cover_image").getAsString());
                product.addProperty("width", size[0]);
                product.addProperty("height", size[1]);
                products.add(product);
            }
            JsonObject result = new JsonObject();
            result.addProperty("has_more", hasMore);
            result.add("products", products);
            return StubServer.ok(result);
        });

        // PanelHomeSendExhibitionShow.netWorkSendShow: content, images (JSON list of
        // SendShowEntity {id, price, material, shape, tags[{x, y, text}]}, the cover first), order_id.
        s.on("show/post", req -> {
            JsonObject user = st.user(req.params);
            String uid = user.get("uid").getAsString();
            String content = req.get("content").trim();
            if (content.isEmpty()) {
                throw new Fail(40010, "分享您的玩宝心得吧");
            }
            JsonArray posted;
            try {
                posted = JsonParser.parseString(req.get("images")).getAsJsonArray();
            } catch (JsonSyntaxException | IllegalStateException e) {
                throw new Fail(40011, "请添加晒宝图片");
            }
            if (posted.size() == 0) {
                throw new Fail(40011, "请添加晒宝图片");
            }
            JsonArray images = new JsonArray();
            JsonArray tags = new JsonArray();
            for (JsonElement e : posted) {
                if (!e.isJsonObject() || st.image(text(e.getAsJsonObject(), "id")) == null) {
                    throw new Fail(40011, "晒宝图片不存在");
                }
                JsonObject entity = e.getAsJsonObject();
                JsonObject image = new JsonObject();
                String id = text(entity, "id");
                image.addProperty("id", id);
                image.addProperty("image", s.img(id));
                image.addProperty("thumb_image", s.img(id));
                image.addProperty("shape_id", text(entity, "shape"));
                image.addProperty("material_id", text(entity, "material"));
                image.addProperty("price", text(entity, "price").isEmpty() ? "0" : text(entity, "price"));
                images.add(image);
                tags.add(entity.has("tags") && entity.get("tags").isJsonArray() ? entity.get("tags") : new JsonArray());
            }
            String orderId = req.get("order_id");
            if (req.has("order_id")) {
                JsonObject order = st.find("orders", "id", orderId);
                if (order == null || !uid.equals(text(order, "uid"))) {
                    throw new Fail(40013, "订单不存在");
                }
                if (!"100".equals(text(order, "status"))) {
                    throw new Fail(40012, "未完成的订单不能关联");
                }
            }
            JsonObject show = new JsonObject();
            String id = st.nextId("show");
            show.addProperty("id", id);
            show.addProperty("uid", uid);
            show.addProperty("time", String.valueOf(st.now()));
            show.addProperty("favourite_count", "0");
            show.addProperty("seek_count", "0");
            show.add("images", images);
            show.add("cover_image", images.get(0));
            show.add("image_tags", tags);
            show.addProperty("has_order", req.has("order_id"));
            if (req.has("order_id")) {
                show.addProperty("order_id", orderId);
            }
            show.addProperty("share_url", s.base() + "share/show/" + id);
            show.addProperty("introduction", content);
            st.list("shows").add(show);
            JsonObject result = new JsonObject();
            result.addProperty("id", id);
            return StubServer.ok(result);
        });

        // PanelOrderList (the order picker of the show composer): last_order_id ("" = first page).
        // result {has_more, orders[]}: the user's orders, newest first.
        s.on("show/reference_orders", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : st.list("orders")) {
                if (uid.equals(text(e.getAsJsonObject(), "uid"))) {
                    mine.add(e.getAsJsonObject());
                }
            }
            mine.sort(Comparator.comparingLong((JsonObject o) -> o.get("time").getAsLong()).reversed());
            JsonArray ids = new JsonArray();
            for (JsonObject order : mine) {
                ids.add(text(order, "id"));
            }
            JsonArray page = new JsonArray();
            int hasMore = page(ids, req.get("last_order_id"), count(req), page);
            JsonArray orders = new JsonArray();
            for (JsonElement id : page) {
                JsonObject order = st.find("orders", "id", id.getAsString());
                JsonObject pojo = new JsonObject();
                for (String key : new String[] {"id", "status", "total_money", "time", "products"}) {
                    pojo.add(key, order.get(key).deepCopy());
                }
                orders.add(pojo);
            }
            JsonObject result = new JsonObject();
            result.addProperty("has_more", hasMore);
            result.add("orders", orders);
            return StubServer.ok(result);
        });
    }

    /** A demand of the logged-in user from the request's fields, added to "demands". */
    private static JsonObject newDemand(State st, Req req, String source) {
        String uid = st.user(req.params).get("uid").getAsString();
        String material = req.get("material");
        String materialName = materialName(st, material);
        if (materialName == null) {
            throw new Fail(40001, "请选择类别");
        }
        long price;
        try {
            price = (long) Double.parseDouble(req.get("price"));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0) {
            throw new Fail(40002, "请输入预算价格");
        }
        String tags = req.get("tags");
        String title = materialName;
        if (!tags.isEmpty()) {
            JsonObject tag = st.find("tags", "id", tags.split(",")[0]);
            if (tag == null) {
                throw new Fail(40003, "器型不存在");
            }
            title += " " + tag.get("name").getAsString();
        }
        JsonObject demand = new JsonObject();
        demand.addProperty("id", st.nextId("demand"));
        demand.addProperty("uid", uid);
        demand.addProperty("title", title);
        demand.addProperty("price", String.valueOf(price));
        demand.addProperty("comment", req.get("comment"));
        demand.addProperty("tags", tags);
        demand.addProperty("material_id", material);
        demand.addProperty("source", source);
        demand.addProperty("gender", req.has("gender") ? req.get("gender") : "0");
        if (req.has("all_seller")) {
            demand.addProperty("all_seller", req.get("all_seller"));
        }
        for (String key : req.params.keySet()) {
            if (key.startsWith("spec_")) {
                demand.addProperty("spec_key", key);
                demand.addProperty("spec_value", req.get(key));
            }
        }
        demand.addProperty("time", st.now());
        demand.addProperty("closed", false);
        st.list("demands").add(demand);
        return demand;
    }

    /** The request's demand_id, which must be a demand of the logged-in user. */
    private static JsonObject ownDemand(State st, Req req) {
        String uid = st.user(req.params).get("uid").getAsString();
        JsonObject demand = st.find("demands", "id", req.get("demand_id"));
        if (demand == null || !uid.equals(text(demand, "uid"))) {
            throw new Fail(40004, "需求不存在");
        }
        return demand;
    }

    /** "翡翠-冰种" for a sub-material id, "蜜蜡" for a material id, null for an unknown id. */
    private static String materialName(State st, String id) {
        for (JsonElement e : st.list("materials")) {
            JsonObject material = e.getAsJsonObject();
            if (id.equals(text(material, "id"))) {
                return text(material, "name");
            }
            if (material.has("sub") && material.get("sub").isJsonArray()) {
                for (JsonElement sub : material.getAsJsonArray("sub")) {
                    if (id.equals(text(sub.getAsJsonObject(), "id"))) {
                        return text(material, "name") + "-" + text(sub.getAsJsonObject(), "name");
                    }
                }
            }
        }
        return null;
    }

    /** The DemandPojo fields of a demand. */
    private static JsonObject demandPojo(JsonObject demand) {
        JsonObject pojo = new JsonObject();
        for (String key : new String[] {"id", "title", "price", "comment", "tags", "material_id"}) {
            pojo.addProperty(key, text(demand, key));
        }
        return pojo;
    }

    /** Width and height of an image served at that address (an upload or the placeholder). */
    private static int[] size(State st, String url) {
        byte[] png = st.image(url.substring(url.lastIndexOf('/') + 1));
        try {
            if (png == null) {
                png = StubServer.readAll(PublishApi.class.getResourceAsStream("/placeholder.png"));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.wrap(png, 16, 8);
        return new int[] {ihdr.getInt(), ihdr.getInt()};
    }

    /** The count the app asked for, else PAGE. */
    private static int count(Req req) {
        try {
            return req.has("count") ? Integer.parseInt(req.get("count")) : PAGE;
        } catch (NumberFormatException e) {
            return PAGE;
        }
    }

    /**
     * Copies into page the ids after last ("" = from the start, an id not in the list gives an
     * empty page), at most count of them; returns has_more (1 when ids remain after the page).
     */
    private static int page(JsonArray ids, String last, int count, JsonArray page) {
        int start = 0;
        if (!last.isEmpty()) {
            start = ids.size();
            for (int i = 0; i < ids.size(); i++) {
                if (ids.get(i).getAsString().equals(last)) {
                    start = i + 1;
                }
            }
        }
        int end = Math.min(ids.size(), start + count);
        for (int i = start; i < end; i++) {
            page.add(ids.get(i));
        }
        return end < ids.size() ? 1 : 0;
    }

    /** A field as text, "" when absent or null. */
    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
