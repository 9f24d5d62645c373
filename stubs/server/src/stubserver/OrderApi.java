// Stand-in for the app's backend server: orders: placing, paying, cancelling, refunds, express tracking, pending counts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubserver.StubServer.Fail;

/**
 * The "orders" array: OrderPojo's JSON fields (id, type 1 recommend / 2 flash / 4 seller show,
 * status "0" unpaid / "1" paid / "2" shipped / "99" cancelled / "100" done, refund "0" none /
 * "1" under review / "2" waiting for the buyer's parcel / "3" parcel sent / "4" refunding /
 * "98" cancelled / "99" refused / "100" refunded, total_money in cents, time, pay_type,
 * expire_time, auto_complete_time, customer_address, products[]{id, title, price, cover_image,
 * type}, comment, seller{nickname, avatar}, chat_username, chat_id, demand_id,
 * express{company_name = express key, number, display_name = company name}) plus uid (the buyer),
 * express_time (when the parcel went off, 0 = none; the tracking entries follow from it),
 * lock_id (flash orders: ProductApi's "flash_locks" entry, used once the order is placed and
 * given back when the order is cancelled). Products are those of ProductApi's "products" (types
 * 1 and 2) or CircleApi's "seller_shows" (type 4, products[0].id = the show's id); seller from
 * ProductApi's "sellers"; the chat_id of types 1 and 2 is the product's. Newest last. In
 * order.json an order names its products by id only (the rest is copied from there when the
 * server starts) and its times are seconds from the server's start (negative = earlier).
 * An order is paid only by the payment service's notice, alipayPaid().
 */
public class OrderApi {

    /** Seconds an unpaid order waits for payment. */
    static final long PAY_WAIT = 30 * 60;
    /** Page size of the order list when the app sends no count. */
    static final int PAGE = 7;

    /** Refund states in which no refund is going on. */
    static final List<String> NO_REFUND = Arrays.asList("0", "98", "99");

    private static final String[] FIELDS = {"id", "type", "status", "refund", "total_money", "time", "pay_type",
            "expire_time", "auto_complete_time", "customer_address", "products", "comment", "seller",
            "chat_username", "chat_id", "demand_id", "express"};
    private static final String[] LIST_FIELDS = {"id", "total_money", "refund", "time", "pay_type", "expire_time",
            "auto_complete_time", "status", "express", "products"};

    public static void register(final StubServer s) {
        final State st = s.state();
        st.seed("/order.json");
        long now = st.now();
        for (JsonElement e : st.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            for (String f : new String[]{"time", "expire_time", "auto_complete_time", "express_time"}) {
                long t = o.get(f).getAsLong();
                o.addProperty(f, t == 0 && !f.equals("time") ? 0 : now + t);
            }
            JsonArray products = new JsonArray();
            JsonObject source = null;
            for (JsonElement p : o.getAsJsonArray("products")) {
                source = source(st, o.get("type").getAsInt(), p.getAsJsonObject().get("id").getAsString());
                products.add(item(s, source, o.get("type").getAsInt()));
            }
            o.add("products", products);
            fill(s, o, source);
        }

        // PanelNewOrder.newFlashOrder: address_id, flash_product_id, lock_id (from ORDER_LOCK_FLASH_PRODUCT_URL), comment.
        s.on("order/new_flash", req -> {
            JsonObject user = st.user(req.params);
            JsonObject product = source(st, 2, req.get("flash_product_id"));
            JsonObject lock = ProductApi.lock(st, user, req.get("flash_product_id"), req.get("lock_id"));
            JsonObject order = newOrder(s, user, 2, req, product, product.get("price").getAsLong());
            order.addProperty("lock_id", req.get("lock_id"));
            order.addProperty("expire_time", lock.get("expire_time").getAsLong());
            ProductApi.useLock(st, lock);
            return StubServer.ok(view(st, order, FIELDS));
        });

        // PanelNewOrder.newOrder (a recommended product): address_id, feed_product_id, comment.
        s.on("order/new", req -> {
            JsonObject user = st.user(req.params);
            JsonObject product = source(st, 1, req.get("feed_product_id"));
            return StubServer.ok(view(st, newOrder(s, user, 1, req, product, product.get("price").getAsLong()), FIELDS));
        });

        // PanelNewOrder.newSellerShowOrder: address_id, show_id, comment, zsb "1" (with the certificate) or "0".
        s.on("order/new_seller_show", req -> {
            JsonObject user = st.user(req.params);
            JsonObject show = source(st, 4, req.get("show_id"));
            long total = show.get("price").getAsLong();
            if ("1".equals(req.get("zsb")) && show.get("support_zsb").getAsInt() == 1) {
                total += show.get("zsb_price").getAsLong();
            }
            return StubServer.ok(view(st, newOrder(s, user, 4, req, show, total), FIELDS));
        });

        // PanelNewOrder.unlockFlashProduct (leaving the order form): flash_product_id, lock_id.
        s.on("order/unlock_flash", req -> {
            JsonObject user = st.user(req.params);
            ProductApi.unlock(st, ProductApi.lock(st, user, req.get("flash_product_id"), req.get("lock_id")));
            return StubServer.ok();
        });

        // PanelUserOrderStateDetail.network: id.
        s.on("order/detail", req -> StubServer.ok(view(st, order(st, req, "id"), FIELDS)));

        // PanelUserOrderStateDetail.cancelOrder ("取消订单" of an unpaid order): id.
        s.on("order/cancel", req -> {
            JsonObject order = order(st, req, "id");
            move(order, "status", "0", "status", "99");
            JsonObject lock = st.find("flash_locks", "lock_id", ProductApi.str(order, "lock_id"));
            if (lock != null) {
                ProductApi.unlock(st, lock);
            }
            return StubServer.ok();
        });

        // PanelUserOrderStateDetail.confirmOrder ("确认收货" of a shipped order): id.
        s.on("order/confirm", req -> {
            JsonObject order = order(st, req, "id");
            if (!NO_REFUND.contains(order.get("refund").getAsString())) {
                throw new Fail(40003, "退款处理中, 不能确认收货");
            }
            move(order, "status", "2", "status", "100");
            return StubServer.ok();
        });

        // PanelUserOrderStateDetail.refundOrder ("申请退款" of a paid or shipped order): order_id.
        s.on("order/refund", req -> {
            JsonObject order = order(st, req, "order_id");
            String status = order.get("status").getAsString();
            if (!status.equals("1") && !status.equals("2") || !NO_REFUND.contains(order.get("refund").getAsString())) {
                throw new Fail(40002, "订单状态已变更, 请刷新");
            }
            order.addProperty("refund", "1");
            return StubServer.ok();
        });

        // PanelUserOrderStateDetail.cancelRefundOrder ("取消退款申请" while under review, waiting for or after the parcel): order_id.
        s.on("order/cancel_refund", req -> {
            JsonObject order = order(st, req, "order_id");
            if (!Arrays.asList("1", "2", "3").contains(order.get("refund").getAsString())) {
                throw new Fail(40002, "订单状态已变更, 请刷新");
            }
            order.addProperty("refund", "98");
            return StubServer.ok();
        });

        // PanelUserOrderAddExpressInfo.saveExpressInfo (the buyer's parcel back to the seller): order_id,
        // express_name (the company's key), express_number. The parcel becomes the order's express.
        s.on("order/add_express", req -> {
            JsonObject order = order(st, req, "order_id");
            JsonObject company = st.find("express", "key", req.get("express_name"));
            if (company == null) {
                throw new Fail(40005, "请选择物流公司!");
            }
            if (req.get("express_number").trim().isEmpty()) {
                throw new Fail(40006, "请输入物流单号!");
            }
            move(order, "refund", "2", "refund", "3");
            JsonObject express = new JsonObject();
            express.addProperty("company_name", company.get("key").getAsString());
            express.addProperty("number", req.get("express_number").trim());
            express.addProperty("display_name", company.get("name").getAsString());
            order.add("express", express);
            order.addProperty("express_time", st.now());
            return StubServer.ok();
        });

        // PanelUserOrderExpres.netWork: express_company (key), express_num. result[] {context, time},
        // newest first, from when the parcel went off.
        s.on("order/express", req -> {
            JsonObject user = st.user(req.params);
            JsonObject order = null;
            for (JsonElement e : st.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                JsonObject x = o.getAsJsonObject("express");
                if (o.get("uid").getAsString().equals(user.get("uid").getAsString())
                        && x.get("company_name").getAsString().equals(req.get("express_company"))
                        && x.get("number").getAsString().equals(req.get("express_num"))) {
                    order = o;
                }
            }
            if (order == null || req.get("express_num").isEmpty()) {
                throw new Fail(40007, "暂无物流信息");
            }
            String name = order.getAsJsonObject("express").get("display_name").getAsString();
            String[] steps = {name + "已揽收", "快件已到达转运中心", "快件正在派送中", "快件已签收"};
            long sent = order.get("express_time").getAsLong();
            JsonArray result = new JsonArray();
            for (int i = 0; i < steps.length && sent + i * 86400L <= st.now(); i++) {
                JsonObject entry = new JsonObject();
                entry.addProperty("context", steps[i]);
                entry.addProperty("time", time(sent + i * 86400L));
                result.add(entry);
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = result.size() - 1; i >= 0; i--) {
                newestFirst.add(result.get(i));
            }
            return StubServer.ok(newestFirst);
        });

        // PanelUserOrder.orderToDoNetWork: the counts of the red dots.
        s.on("order/todos", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            JsonObject result = new JsonObject();
            result.addProperty("refund", count(mine(st, uid, "999"), "refund", "1", "2", "3", "4"));
            result.addProperty("not_payed", mine(st, uid, "0").size());
            result.addProperty("not_shipped", mine(st, uid, "1").size());
            result.addProperty("shipped", mine(st, uid, "2").size());
            return StubServer.ok(result);
        });

        // PanelUserOrderState.netWork: status (-1 all, 0, 1, 2, 999 refunds, 100), count (optional),
        // last_order_id ("" = first page). Newest first; result {has_more, count, orders[]}.
        s.on("order/list", req -> {
            List<JsonObject> orders = mine(st, st.user(req.params).get("uid").getAsString(), req.get("status"));
            int size = req.get("count").isEmpty() ? PAGE : Integer.parseInt(req.get("count"));
            int from = 0;
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).get("id").getAsString().equals(req.get("last_order_id"))) {
                    from = i + 1;
                }
            }
            JsonArray page = new JsonArray();
            for (int i = from; i < orders.size() && i < from + size; i++) {
                page.add(view(st, orders.get(i), LIST_FIELDS));
            }
            JsonObject result = new JsonObject();
            result.addProperty("has_more", from + size < orders.size() ? 1 : 0);
            result.addProperty("count", page.size());
            result.add("orders", page);
            return StubServer.ok(result);
        });
    }

    /**
     * The payment service's notice (Alipay's call to the server's notify address) that the trade
     * out_trade_no (the order id the app paid) is paid: the unpaid order becomes paid by Alipay.
     */
    public static void alipayPaid(State st, String outTradeNo) {
        synchronized (st) {
            JsonObject order = st.find("orders", "id", outTradeNo);
            if (order == null || !order.get("status").getAsString().equals("0")) {
                throw new IllegalStateException("no unpaid order " + outTradeNo);
            }
            order.addProperty("status", "1");
            order.addProperty("pay_type", "0");
        }
    }

    /** The logged-in user's order named by the request's field, or 40001. */
    private static JsonObject order(State st, StubServer.Req req, String field) {
        String uid = st.user(req.params).get("uid").getAsString();
        JsonObject order = st.find("orders", "id", req.get(field));
        if (order == null || !order.get("uid").getAsString().equals(uid)) {
            throw new Fail(40001, "订单不存在");
        }
        return order;
    }

    /** Sets field to value when check holds expected; otherwise 40002. */
    private static void move(JsonObject order, String check, String expected, String field, String value) {
        if (!order.get(check).getAsString().equals(expected)) {
            throw new Fail(40002, "订单状态已变更, 请刷新");
        }
        order.addProperty(field, value);
    }

    /** The user's orders of a list tab, newest first: -1 all, 999 any refund, 0/1/2 without a refund going on, 100. */
    private static List<JsonObject> mine(State st, String uid, String tab) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = st.list("orders");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i).getAsJsonObject();
            String status = o.get("status").getAsString();
            String refund = o.get("refund").getAsString();
            boolean in = tab.equals("-1") || tab.equals("999") && !refund.equals("0")
                    || tab.equals("100") && status.equals("100")
                    || status.equals(tab) && NO_REFUND.contains(refund);
            if (o.get("uid").getAsString().equals(uid) && in) {
                out.add(o);
            }
        }
        return out;
    }

    private static int count(List<JsonObject> orders, String field, String... values) {
        int n = 0;
        for (JsonObject o : orders) {
            n += Arrays.asList(values).contains(o.get(field).getAsString()) ? 1 : 0;
        }
        return n;
    }

    /** A new unpaid order of the user for one product (or show), to the user's address. */
    private static JsonObject newOrder(StubServer s, JsonObject user, int type, StubServer.Req req, JsonObject source, long total) {
        State st = s.state();
        JsonObject address = st.find("addresses", "id", req.get("address_id"));
        if (address == null || !address.get("uid").getAsString().equals(user.get("uid").getAsString())) {
            throw new Fail(40004, "请选择收货地址");
        }
        JsonObject shipTo = address.deepCopy();
        shipTo.remove("uid");
        JsonObject order = new JsonObject();
        order.addProperty("id", st.nextId("order"));
        order.addProperty("uid", user.get("uid").getAsString());
        order.addProperty("type", type);
        order.addProperty("status", "0");
        order.addProperty("refund", "0");
        order.addProperty("total_money", String.valueOf(total));
        order.addProperty("time", st.now());
        order.addProperty("pay_type", "0");
        order.addProperty("expire_time", st.now() + PAY_WAIT);
        order.addProperty("auto_complete_time", 0);
        order.addProperty("express_time", 0);
        order.add("customer_address", shipTo);
        JsonArray products = new JsonArray();
        products.add(item(s, source, type));
        order.add("products", products);
        order.addProperty("comment", req.get("comment"));
        JsonObject express = new JsonObject();
        express.addProperty("company_name", "");
        express.addProperty("number", "");
        express.addProperty("display_name", "");
        order.add("express", express);
        fill(s, order, source);
        st.list("orders").add(order);
        return order;
    }

    /** The seller, chat and demand fields an order takes from what it sells (a seed order keeps its chat_id). */
    private static void fill(StubServer s, JsonObject order, JsonObject source) {
        JsonObject seller = ProductApi.seller(s, ProductApi.str(source, "seller_uid"));
        JsonObject shown = new JsonObject();
        shown.add("nickname", seller.get("nickname"));
        shown.add("avatar", seller.get("avatar"));
        order.add("seller", shown);
        order.add("chat_username", seller.get("chat_username"));
        if (!order.has("chat_id")) {
            order.addProperty("chat_id", "");
        }
        order.addProperty("demand_id", ProductApi.str(source, "demand_id"));
    }

    /** A product of ProductApi (types 1, 2) or a seller show of CircleApi (type 4), or 40008. */
    private static JsonObject source(State st, int type, String id) {
        JsonObject source = st.find(type == 4 ? "seller_shows" : "products", "id", id);
        if (source == null) {
            throw new Fail(40008, "商品不存在");
        }
        return source;
    }

    /** An order's products[] entry for a product or show. */
    private static JsonObject item(StubServer s, JsonObject source, int type) {
        JsonObject p = new JsonObject();
        p.addProperty("id", ProductApi.str(source, "id"));
        p.addProperty("title", ProductApi.str(source, "title"));
        p.addProperty("price", ProductApi.str(source, "price"));
        JsonArray images = source.getAsJsonArray("images");
        p.addProperty("cover_image", type == 4 ? source.getAsJsonObject("cover_image").get("thumb_image").getAsString()
                : images.size() == 0 ? "" : s.img(images.get(0).getAsString()));
        p.addProperty("type", String.valueOf(type));
        return p;
    }

    /** The order's fields the app reads (a product's order chats in the product's group). */
    private static JsonObject view(State st, JsonObject order, String[] fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) {
            out.add(f, order.get(f).deepCopy());
        }
        if (out.has("chat_id") && order.get("type").getAsInt() != 4) {
            String product = order.getAsJsonArray("products").get(0).getAsJsonObject().get("id").getAsString();
            out.addProperty("chat_id", ProductApi.str(st.find("products", "id", product), "chat_id"));
        }
        return out;
    }

    /** "yyyy-MM-dd HH:mm:ss" in China time. */
    private static String time(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(seconds * 1000));
    }
}
