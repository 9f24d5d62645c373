// Stand-in for the app's backend server: flash-sale sessions, products, find items, product favourites and likes, flash locks.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Fail;

/**
 * Arrays this module owns (seeded from product.json; times there are *_in seconds from the moment
 * the server starts, turned into seconds of st.now() when it registers):
 * <ul>
 * <li>sellers: uid, nickname, avatar (image name), chat_username, city, tags[], sale_quantity,
 * feed_quantity, express_average_time (SellerPojo fields).</li>
 * <li>sessions: CurrentSessionPoJo fields (id, title, description, image, share_url, share_image,
 * begin_time) plus end_time.</li>
 * <li>products: ProductPojo fields (id, title, subtitle, price in cents, material_id, tags,
 * introduction, comment, chat_id, demand_id, favourite_count as a number) plus seller_uid, images
 * (image names), stock (units put up), sold (units sold before the seed), off_shelf. A product with
 * session_id is a flash product (first_available_time); one with demand_id is a product a seller
 * recommended for that demand (PublishApi and MessageApi list those).</li>
 * <li>flash_locks: lock_id, product_id, uid, expire_time (seconds), state "locked" | "ordered" |
 * "released". A lock holds one unit for 15 minutes; OrderApi checks it with lock() and marks it
 * with useLock() when the flash order is placed (the unit is then sold) or unlock() when it is
 * given back.</li>
 * <li>feeds (find items): OtherLikePojo fields (id, title, introduction, demand_price, material_id,
 * tags, is_dealed, seek_count, like_count as a number) plus seller_uid and images (image names).</li>
 * </ul>
 * Marks (State.mark): "flash_product" (FAVOURITE_FLASH_URL), "product" (FAVOURITE_PRODUCT_URL;
 * "seller_show" when the id is a CircleApi seller show), "feed" (LIKE_FEED_URL). Other modules show these items through product(), feed() and seller().
 */
public class ProductApi {

    /** Page size when the app sends no count (the online build); the app counts its pages in 7s too. */
    static final int PAGE = 7;
    /** How long a flash lock holds its unit (the app tells the user "15 minutes" too). */
    static final long LOCK_SECONDS = 15 * 60;

    public static void register(final StubServer s) {
        final State st = s.state();
        st.seed("/product.json");
        long start = st.now();
        for (JsonElement e : st.list("sessions")) {
            JsonObject session = e.getAsJsonObject();
            session.addProperty("begin_time", start + session.remove("begin_in").getAsLong());
            session.addProperty("end_time", start + session.remove("end_in").getAsLong());
        }
        for (JsonElement e : st.list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("open_in")) {
                p.addProperty("first_available_time", start + p.remove("open_in").getAsLong());
            }
        }
        for (JsonElement e : st.list("flash_locks")) {
            JsonObject lock = e.getAsJsonObject();
            lock.addProperty("expire_time", start + lock.remove("expire_in").getAsLong());
        }

        // PanelProductList type 0: id (session), count (absent online), last_product_id ("" = first
        // page). Replies result.products[] (product()) and result.has_more.
        s.on("session/detail", req -> {
            String uid = viewer(st, req);
            JsonObject session = st.find("sessions", "id", req.get("id"));
            if (session == null) {
                throw new Fail(40001, "专场不存在");
            }
            List<JsonObject> products = new ArrayList<>();
            for (JsonElement e : st.list("products")) {
                if (session.get("id").getAsString().equals(str(e.getAsJsonObject(), "session_id"))) {
                    products.add(e.getAsJsonObject());
                }
            }
            JsonArray page = new JsonArray();
            boolean more = page(products, req.get("last_product_id"), count(req), page);
            JsonArray out = new JsonArray();
            for (JsonElement p : page) {
                out.add(product(s, p.getAsJsonObject(), uid));
            }
            JsonObject result = new JsonObject();
            result.add("products", out);
            result.addProperty("has_more", more ? 1 : 0);
            return StubServer.ok(result);
        });

        // PanelProductList type 1 (往期闪购): count, last_session_id, version. The sessions that have
        // begun, the latest first: result.sessions[] (CurrentSessionPoJo), result.has_more.
        s.on("session/list", req -> {
            List<JsonObject> begun = new ArrayList<>();
            for (JsonElement e : st.list("sessions")) {
                if (e.getAsJsonObject().get("begin_time").getAsLong() <= st.now()) {
                    begun.add(e.getAsJsonObject());
                }
            }
            begun.sort((a, b) -> Long.compare(b.get("begin_time").getAsLong(), a.get("begin_time").getAsLong()));
            JsonArray page = new JsonArray();
            boolean more = page(begun, req.get("last_session_id"), count(req), page);
            JsonArray sessions = new JsonArray();
            for (JsonElement e : page) {
                JsonObject session = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("id", str(session, "id"));
                out.addProperty("title", str(session, "title"));
                out.addProperty("description", str(session, "description"));
                out.addProperty("image", s.img(str(session, "image")));
                out.addProperty("begin_time", session.get("begin_time").getAsLong());
                out.addProperty("share_url", s.base() + str(session, "share_url"));
                out.addProperty("share_image", s.img(str(session, "share_image")));
                sessions.add(out);
            }
            JsonObject result = new JsonObject();
            result.add("sessions", sessions);
            result.addProperty("has_more", more ? 1 : 0);
            return StubServer.ok(result);
        });

        // PanelProductDetail / PanelProductDetails, flash mode: product_id, subtitle. result = product().
        s.on("session/products", req -> {
            JsonObject p = st.find("products", "id", req.get("product_id"));
            if (p == null || !p.has("session_id")) {
                throw new Fail(40002, "商品不存在");
            }
            return StubServer.ok(product(s, p, viewer(st, req)));
        });

        // PanelProductDetail RECOMMEND / PanelProductDetails: product_id. result = product().
        s.on("product/detail", req -> {
            JsonObject p = st.find("products", "id", req.get("product_id"));
            if (p == null) {
                throw new Fail(40002, "商品不存在");
            }
            return StubServer.ok(product(s, p, viewer(st, req)));
        });

        // PanelProductDetail FIND / PanelProductDetails otherlike: feed_id. result = feed().
        s.on("feed/other", req -> {
            JsonObject feed = st.find("feeds", "id", req.get("feed_id"));
            if (feed == null) {
                throw new Fail(40003, "内容不存在");
            }
            return StubServer.ok(feed(s, feed, viewer(st, req)));
        });

        // Like a find item: feed_id, like "1" / "0"; login. result {} (the app wants an object).
        s.on("feed/like", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            JsonObject feed = st.find("feeds", "id", req.get("feed_id"));
            if (feed == null) {
                throw new Fail(40003, "内容不存在");
            }
            mark(st, uid, "feed", feed, "like_count", flag(req.get("like")));
            return StubServer.ok(new JsonObject());
        });

        // Favourite a flash product: product_id, favourite "1" / "0"; login. No result.
        s.on("favourite/flash", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            JsonObject p = st.find("products", "id", req.get("product_id"));
            if (p == null || !p.has("session_id")) {
                throw new Fail(40002, "商品不存在");
            }
            mark(st, uid, "flash_product", p, "favourite_count", flag(req.get("favourite")));
            return StubServer.ok();
        });

        // Favourite a product: product_id, favourite "1" / "0"; login. result {}. A seller show's
        // product (PanelProductDetail SELLERSHOW) goes by the show's id: CircleApi's seller show is
        // marked then.
        s.on("favourite/product", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            JsonObject p = st.find("products", "id", req.get("product_id"));
            JsonObject show = p == null ? st.find("seller_shows", "id", req.get("product_id")) : null;
            if (p == null && show == null) {
                throw new Fail(40002, "商品不存在");
            }
            boolean on = flag(req.get("favourite"));
            if (p != null) {
                mark(st, uid, "product", p, "favourite_count", on);
            } else {
                mark(st, uid, "seller_show", show, "favourite_count", on);
            }
            return StubServer.ok(new JsonObject());
        });

        // Grab (抢购) a flash product: flash_product_id; login. result.status 1 none left (sold out,
        // off the shelf, or every unit held by others' locks), 2 already grabbed (a live or ordered
        // lock of this user), 3 locked: lock_id and next_available_time (pay before, seconds).
        s.on("order/lock_flash", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            JsonObject p = st.find("products", "id", req.get("flash_product_id"));
            if (p == null || !p.has("session_id")) {
                throw new Fail(40002, "商品不存在");
            }
            if (st.now() < p.get("first_available_time").getAsLong()) {
                throw new Fail(40004, "还未开抢");
            }
            JsonObject result = new JsonObject();
            for (JsonObject lock : locks(st, p)) {
                if (lock.get("uid").getAsString().equals(uid) && (live(st, lock) || "ordered".equals(str(lock, "state")))) {
                    result.addProperty("status", 2);
                    return StubServer.ok(result);
                }
            }
            if (bool(p, "off_shelf") || remaining(st, p) - held(st, p).size() <= 0) {
                result.addProperty("status", 1);
                return StubServer.ok(result);
            }
            JsonObject lock = new JsonObject();
            lock.addProperty("lock_id", st.nextId("lock"));
            lock.addProperty("product_id", str(p, "id"));
            lock.addProperty("uid", uid);
            lock.addProperty("expire_time", st.now() + LOCK_SECONDS);
            lock.addProperty("state", "locked");
            st.list("flash_locks").add(lock);
            result.addProperty("status", 3);
            result.addProperty("lock_id", str(lock, "lock_id"));
            result.addProperty("next_available_time", lock.get("expire_time").getAsLong());
            return StubServer.ok(result);
        });

        // A product's chat group (PanelProductDetail / Details after creating it): chat_id,
        // product_id, subtitle, type "1". The product then answers with this chat_id.
        s.on("chat/add", req -> {
            JsonObject p = st.find("products", "id", req.get("product_id"));
            if (p == null) {
                throw new Fail(40002, "商品不存在");
            }
            if (req.get("chat_id").isEmpty()) {
                throw new Fail(40005, "会话不存在");
            }
            p.addProperty("chat_id", req.get("chat_id"));
            return StubServer.ok();
        });

        // PanelProductRule (?t=millis), and the pages PanelProductDetail opens in PanelWebView.
        s.page("page/product_rule", "<html><head><meta charset=\"utf-8\"><title>闪购规则</title></head><body>"
                + "<h3>闪购规则</h3>"
                + "<p>1. 闪购商品在开抢时间后方可抢购，每人每件限抢一次。</p>"
                + "<p>2. 抢购成功后请在15分钟内完成付款，超时未付款商品将释放给其他用户。</p>"
                + "<p>3. 闪购商品售完即止，已售光或已下架的商品不能抢购。</p>"
                + "</body></html>");
        s.page("page/zsb", "<html><head><meta charset=\"utf-8\"><title>证书宝条款</title></head><body>"
                + "<h3>证书宝条款</h3>"
                + "<p>购买证书宝后，商品将送往权威机构鉴定并出具证书，鉴定不符全额退款。</p>"
                + "</body></html>");
        s.page("page/return_policy", "<html><head><meta charset=\"utf-8\"><title>无理由退货条款</title></head><body>"
                + "<h3>无理由退货条款</h3>"
                + "<p>支持无理由退货的商品，签收后在约定天数内可申请退货，商品须保持原样。</p>"
                + "<p>退货运费由买家承担。</p>"
                + "</body></html>");
    }

    /**
     * A product as the app reads it (ProductPojo): id, title, price, material_id, tags,
     * introduction, cover_image, images[] {image, thumb_image}, amount (units left), favourite_count,
     * is_favourite (for uid, null = logged out), seller; a flash product adds subtitle,
     * first_available_time and next_available_time (= first while a unit is free, the earliest lock
     * end while others hold every unit left, 0 sold out, -1 off the shelf); another product adds
     * comment, chat_id, demand_id and order_id (uid's order of it that is not cancelled, or "").
     */
    public static JsonObject product(StubServer s, JsonObject p, String uid) {
        State st = s.state();
        boolean flash = p.has("session_id");
        JsonObject out = new JsonObject();
        out.addProperty("id", str(p, "id"));
        out.addProperty("title", str(p, "title"));
        out.addProperty("price", str(p, "price"));
        out.addProperty("material_id", str(p, "material_id"));
        out.addProperty("tags", str(p, "tags"));
        out.addProperty("introduction", str(p, "introduction"));
        images(s, p, out);
        out.addProperty("amount", remaining(st, p));
        out.addProperty("favourite_count", String.valueOf(p.get("favourite_count").getAsInt()));
        out.addProperty("is_favourite", uid != null && st.marked(uid, flash ? "flash_product" : "product", str(p, "id")) ? 1 : 0);
        out.add("seller", seller(s, str(p, "seller_uid")));
        if (flash) {
            out.addProperty("subtitle", str(p, "subtitle"));
            out.addProperty("first_available_time", p.get("first_available_time").getAsLong());
            out.addProperty("next_available_time", nextAvailable(st, p));
        } else {
            out.addProperty("comment", str(p, "comment"));
            out.addProperty("chat_id", str(p, "chat_id"));
            out.addProperty("demand_id", str(p, "demand_id"));
            out.addProperty("order_id", orderOf(st, uid, str(p, "id")));
        }
        return out;
    }

    /**
     * A find item as the app reads it (OtherLikePojo): id, title, seller, introduction, cover_image,
     * images[], demand_price, material_id, tags, like_count, is_like ("1" when uid liked it),
     * is_dealed, seek_count.
     */
    public static JsonObject feed(StubServer s, JsonObject feed, String uid) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(feed, "id"));
        out.addProperty("title", str(feed, "title"));
        out.add("seller", seller(s, str(feed, "seller_uid")));
        out.addProperty("introduction", str(feed, "introduction"));
        images(s, feed, out);
        out.addProperty("demand_price", str(feed, "demand_price"));
        out.addProperty("material_id", str(feed, "material_id"));
        out.addProperty("tags", str(feed, "tags"));
        out.addProperty("like_count", String.valueOf(feed.get("like_count").getAsInt()));
        out.addProperty("is_like", uid != null && s.state().marked(uid, "feed", str(feed, "id")) ? "1" : "0");
        out.addProperty("is_dealed", str(feed, "is_dealed"));
        out.addProperty("seek_count", str(feed, "seek_count"));
        return out;
    }

    /** A seller as the app reads it (SellerPojo); all values are strings, tags a string array. */
    public static JsonObject seller(StubServer s, String uid) {
        JsonObject seller = s.state().find("sellers", "uid", uid);
        JsonObject out = new JsonObject();
        out.addProperty("nickname", str(seller, "nickname"));
        out.addProperty("avatar", s.img(str(seller, "avatar")));
        out.addProperty("chat_username", str(seller, "chat_username"));
        out.addProperty("city", str(seller, "city"));
        out.add("tags", seller.get("tags").deepCopy());
        out.addProperty("sale_quantity", str(seller, "sale_quantity"));
        out.addProperty("feed_quantity", str(seller, "feed_quantity"));
        out.addProperty("express_average_time", str(seller, "express_average_time"));
        return out;
    }

    /**
     * The user's live lock lock_id on the flash product (OrderApi, placing or giving back a flash
     * order); otherwise fails with 40007.
     */
    public static JsonObject lock(State st, JsonObject user, String productId, String lockId) {
        JsonObject lock = st.find("flash_locks", "lock_id", lockId);
        if (lock == null || !str(lock, "product_id").equals(productId) || !str(lock, "uid").equals(str(user, "uid"))
                || !live(st, lock)) {
            throw new Fail(40007, "抢购已失效, 请重新抢购");
        }
        return lock;
    }

    /** The lock's unit is sold (its flash order is placed). */
    public static void useLock(State st, JsonObject lock) {
        lock.addProperty("state", "ordered");
    }

    /** The lock's unit is free again. */
    public static void unlock(State st, JsonObject lock) {
        lock.addProperty("state", "released");
    }

    /** Units not yet sold: stock - sold - locks turned into orders. */
    public static int remaining(State st, JsonObject p) {
        int left = p.get("stock").getAsInt() - p.get("sold").getAsInt();
        for (JsonObject lock : locks(st, p)) {
            if ("ordered".equals(str(lock, "state"))) {
                left--;
            }
        }
        return Math.max(left, 0);
    }

    private static long nextAvailable(State st, JsonObject p) {
        if (bool(p, "off_shelf")) {
            return -1;
        }
        int left = remaining(st, p);
        if (left == 0) {
            return 0;
        }
        List<JsonObject> held = held(st, p);
        if (held.size() >= left) {
            long soonest = Long.MAX_VALUE;
            for (JsonObject lock : held) {
                soonest = Math.min(soonest, lock.get("expire_time").getAsLong());
            }
            return soonest;
        }
        return p.get("first_available_time").getAsLong();
    }

    private static List<JsonObject> locks(State st, JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.list("flash_locks")) {
            if (str(e.getAsJsonObject(), "product_id").equals(str(p, "id"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The locks that hold a unit now. */
    private static List<JsonObject> held(State st, JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject lock : locks(st, p)) {
            if (live(st, lock)) {
                out.add(lock);
            }
        }
        return out;
    }

    private static boolean live(State st, JsonObject lock) {
        return "locked".equals(str(lock, "state")) && lock.get("expire_time").getAsLong() > st.now();
    }

    /** The id of uid's order holding the product (OrderApi's orders: uid, status, products[].id), or "". */
    private static String orderOf(State st, String uid, String productId) {
        if (uid == null) {
            return "";
        }
        for (JsonElement e : st.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (!uid.equals(str(order, "uid")) || "99".equals(str(order, "status")) || !order.has("products")) {
                continue;
            }
            for (JsonElement item : order.getAsJsonArray("products")) {
                if (productId.equals(str(item.getAsJsonObject(), "id"))) {
                    return str(order, "id");
                }
            }
        }
        return "";
    }

    private static void images(StubServer s, JsonObject item, JsonObject out) {
        JsonArray images = new JsonArray();
        for (JsonElement name : item.getAsJsonArray("images")) {
            JsonObject image = new JsonObject();
            image.addProperty("image", s.img(name.getAsString()));
            image.addProperty("thumb_image", s.img(name.getAsString()));
            images.add(image);
        }
        out.addProperty("cover_image", images.size() == 0 ? "" : images.get(0).getAsJsonObject().get("thumb_image").getAsString());
        out.add("images", images);
    }

    /** Sets or clears uid's mark on the item and moves its count (kept as a number or a string) when the mark changes. */
    private static void mark(State st, String uid, String kind, JsonObject item, String countField, boolean on) {
        String id = str(item, "id");
        if (st.marked(uid, kind, id) != on) {
            st.mark(uid, kind, id, on);
            int count = Math.max(0, item.get(countField).getAsInt() + (on ? 1 : -1));
            if (item.get(countField).getAsJsonPrimitive().isString()) {
                item.addProperty(countField, String.valueOf(count));
            } else {
                item.addProperty(countField, count);
            }
        }
    }

    private static boolean flag(String value) {
        if (!"1".equals(value) && !"0".equals(value)) {
            throw new Fail(40006, "参数错误");
        }
        return "1".equals(value);
    }

    /** The user of the request's token, or null when it carries none (logged out). */
    private static String viewer(State st, StubServer.Req req) {
        return req.has("token") ? st.user(req.params).get("uid").getAsString() : null;
    }

    private static int count(StubServer.Req req) {
        try {
            return req.has("count") ? Math.max(1, Integer.parseInt(req.get("count"))) : PAGE;
        } catch (NumberFormatException e) {
            throw new Fail(40006, "参数错误");
        }
    }

    /**
     * Fills page with up to count items after the one whose id is last ("" = from the start; an id
     * not in the list gives an empty page) and tells whether more follow.
     */
    private static boolean page(List<JsonObject> items, String last, int count, JsonArray page) {
        int from = 0;
        if (!last.isEmpty()) {
            from = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (str(items.get(i), "id").equals(last)) {
                    from = i + 1;
                }
            }
        }
        for (int i = from; i < items.size() && page.size() < count; i++) {
            page.add(items.get(i));
        }
        return from + page.size() < items.size();
    }

    static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String field) {
        return o.has(field) && o.get(field).getAsBoolean();
    }
}
