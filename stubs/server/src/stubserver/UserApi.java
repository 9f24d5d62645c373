// Stand-in for the app's backend server: accounts (SMS code, sign-up, login, password reset, third-party login, profile, image upload), and the user centre (password change, log out, addresses, my favourites, my experiences, my shows, help and about pages).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Fail;

/**
 * Arrays this module owns: "users" (seed.json: uid, mobile, password, nickname, avatar (image
 * name or uploaded image id), chat_username, chat_password, and qq_openid / weibo_openid after a
 * third-party login) and "addresses" (user.json: AddressPojo fields id, receiver_name, mobile,
 * postcode, address, location {state, city, district}, plus uid; listed newest first, i.e. from the
 * end of the array). user.json also seeds the seed user's "favourites" (State.mark entries
 * {uid, kind, id}, newest last) on ProductApi's products / feeds and CircleApi's shows /
 * seller_shows / experiences.
 */
public class UserApi {

    /** Page size of the lists when the app sends no count (the online build sends none; the app counts in 7s). */
    static final int PAGE = 7;

    /** Seconds before the same mobile may be sent another code (the app counts down 60 too). */
    static final long SMS_WAIT = 60;

    public static void register(final StubServer s) {
        final State st = s.state();
        st.seed("/user.json");

        // PanelSignup.sendCode: mobile, type "0" sign-up / "1" reset. 20060 = sent too recently.
        s.on("user/send_code", req -> {
            String mobile = req.get("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw new Fail(20001, "手机号格式不正确");
            }
            boolean registered = st.find("users", "mobile", mobile) != null;
            if ("0".equals(req.get("type")) && registered) {
                throw new Fail(20002, "该手机号已注册");
            }
            if ("1".equals(req.get("type")) && !registered) {
                throw new Fail(20003, "该手机号未注册");
            }
            Long sentAt = st.smsSentAt(mobile);
            if (sentAt != null && st.now() - sentAt < SMS_WAIT) {
                throw new Fail(20060, "验证码已发送，请60秒后再试");
            }
            // The code is only printed to the server console and no SMS is sent, unlike the real
            // backend, which texts it to the mobile. A tester reads it here to finish sign-up or a
            // password reset.
            System.out.println("[stub-server] SMS code for " + mobile + ": " + st.sendSmsCode(mobile));
            return StubServer.ok();
        });

        // PanelSignup.networkRequest (sign-up): mobile, auth_code, password (digest).
        s.on("user/signup", req -> {
            String mobile = req.get("mobile");
            if (st.find("users", "mobile", mobile) != null) {
                throw new Fail(20002, "该手机号已注册");
            }
            checkSmsCode(st, mobile, req.get("auth_code"));
            JsonObject user = newUser(st, mobile, "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
            user.addProperty("password", req.get("password"));
            return StubServer.ok(loginResult(s, user, "0"));
        });

        // PanelSignup.networkRequest (forgotten password): mobile, auth_code, password (digest).
        s.on("user/reset_password", req -> {
            String mobile = req.get("mobile");
            JsonObject user = st.find("users", "mobile", mobile);
            if (user == null) {
                throw new Fail(20003, "该手机号未注册");
            }
            checkSmsCode(st, mobile, req.get("auth_code"));
            user.addProperty("password", req.get("password"));
            return StubServer.ok(loginResult(s, user, "0"));
        });

        // PanelLogin.login: mobile, password (digest).
        s.on("user/login", req -> {
            String mobile = req.get("mobile");
            JsonObject user = mobile.isEmpty() ? null : st.find("users", "mobile", mobile);
            if (user == null) {
                throw new Fail(20003, "该手机号未注册");
            }
            if (!user.get("password").getAsString().equalsIgnoreCase(req.get("password"))) {
                throw new Fail(20005, "密码错误");
            }
            return StubServer.ok(loginResult(s, user, "0"));
        });

        // PanelLogin.AuthListener: type "1" QQ / "2" Weibo, openid, access_token.
        s.on("user/third_login", req -> {
            String type = req.get("type");
            String field;
            String nickname;
            if ("1".equals(type)) {
                field = "qq_openid";
                nickname = "QQ用户";
            } else if ("2".equals(type)) {
                field = "weibo_openid";
                nickname = "微博用户";
            } else {
                throw new Fail(20006, "登录方式错误");
            }
            JsonObject user = st.find("users", field, req.get("openid"));
            if (user == null) {
                user = newUser(st, "", null);
                user.addProperty("nickname", nickname + user.get("uid").getAsString());
                user.addProperty(field, req.get("openid"));
            }
            return StubServer.ok(loginResult(s, user, type));
        });

        // PanelUserPerfectInformation / PanelHomeUser / PanelHomeSendExhibitionEdit (xUtils multipart):
        // type "1" avatar / "2" show image, name, uid, token, file field "image". Replies result.id.
        s.on("image/upload", req -> {
            st.user(req.params);
            byte[] image = req.files.get("image");
            if (image == null || image.length == 0) {
                throw new Fail(20007, "请选择要上传的图片");
            }
            JsonObject result = new JsonObject();
            result.addProperty("id", st.addImage(image));
            return StubServer.ok(result);
        });

        // PanelUserPerfectInformation / PanelUserPersonalModify / PanelHomeUser: nickname and/or avatar (image id).
        s.on("user/update_profile", req -> {
            JsonObject user = st.user(req.params);
            String nickname = req.get("nickname").trim();
            if (req.has("nickname") && nickname.isEmpty()) {
                throw new Fail(20008, "昵称不能为空");
            }
            if (req.has("avatar") && st.image(req.get("avatar")) == null) {
                throw new Fail(20009, "头像图片不存在");
            }
            if (req.has("nickname")) {
                user.addProperty("nickname", nickname);
            }
            if (req.has("avatar")) {
                user.addProperty("avatar", req.get("avatar"));
            }
            JsonObject result = new JsonObject();
            result.addProperty("avatar", s.img(user.get("avatar").getAsString()));
            result.addProperty("nickname", user.get("nickname").getAsString());
            return StubServer.ok(result);
        });

        // PanelUserPersonalModify (password): old_password, password (digests). A new session
        // replaces the one the request came with; result as at login.
        s.on("user/change_password", req -> {
            JsonObject user = st.user(req.params);
            if (!user.get("password").getAsString().equalsIgnoreCase(req.get("old_password"))) {
                throw new Fail(20005, "原密码错误");
            }
            if (req.get("password").isEmpty()) {
                throw new Fail(20010, "请输入新密码");
            }
            user.addProperty("password", req.get("password"));
            st.logout(req.get("token"));
            return StubServer.ok(loginResult(s, user, "0"));
        });

        // PanelUserPersonal.resetLogin: ends the session of the request's token.
        s.on("user/logout", req -> {
            st.user(req.params);
            st.logout(req.get("token"));
            return StubServer.ok();
        });

        // PanelUserPersonalModify.addressList (count "0", "7", "14", ...) / PanelNewOrder (count
        // "10"): the first count of the user's addresses, newest first (all without count).
        // result[] = address().
        s.on("address/list", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            int count = Integer.MAX_VALUE;
            if (req.has("count")) {
                try {
                    count = Integer.parseInt(req.get("count"));
                } catch (NumberFormatException e) {
                    throw new Fail(20014, "参数错误");
                }
            }
            JsonArray result = new JsonArray();
            JsonArray all = st.list("addresses");
            for (int i = all.size() - 1; i >= 0 && result.size() < count; i--) {
                JsonObject a = all.get(i).getAsJsonObject();
                if (uid.equals(str(a, "uid"))) {
                    result.add(address(a));
                }
            }
            return StubServer.ok(result);
        });

        // PanelUserPersonalAddress.addAddress: receiver_name, mobile, postcode, address, state,
        // city, district ("" when the city has none). result = address().
        s.on("address/add", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            JsonObject a = new JsonObject();
            a.addProperty("id", st.nextId("address"));
            a.addProperty("uid", uid);
            fillAddress(a, req);
            st.list("addresses").add(a);
            return StubServer.ok(address(a));
        });

        // PanelUserPersonalAddress.updateAddress: id, the same fields as address/add, version "2".
        s.on("address/update", req -> {
            JsonObject a = ownAddress(st, req);
            fillAddress(a, req);
            return StubServer.ok();
        });

        // PanelUserPersonalAddress.deleteAddress: id.
        s.on("address/delete", req -> {
            st.list("addresses").remove(ownAddress(st, req));
            return StubServer.ok();
        });

        // PanelMyFavourite: count (absent online), last_favourite_id ("" = first page). The user's
        // favourites of the kinds the list shows, newest first: result.favourite_list[] (one of
        // product, flash_product, feed, show, seller_show each), result.has_more and
        // result.last_favourite_id (the cursor for the next page: "kind:id" of the last row).
        s.on("user/favourites", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject mark : marks(st, uid)) {
                String kind = str(mark, "kind");
                // Favourite experiences have their own list (user/experiences).
                JsonObject item = kind.equals("experience") ? null : favourite(s, uid, kind, str(mark, "id"));
                if (item != null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("cursor", kind + ":" + str(mark, "id"));
                    row.add(kind, item);
                    rows.add(row);
                }
            }
            JsonArray page = new JsonArray();
            boolean more = page(rows, "cursor", req.get("last_favourite_id"), count(req), page);
            JsonArray list = new JsonArray();
            String last = req.get("last_favourite_id");
            for (JsonElement e : page) {
                JsonObject row = e.getAsJsonObject();
                last = row.remove("cursor").getAsString();
                list.add(row);
            }
            JsonObject result = new JsonObject();
            result.add("favourite_list", list);
            result.addProperty("has_more", more ? 1 : 0);
            result.addProperty("last_favourite_id", last);
            return StubServer.ok(result);
        });

        // PanelUserFlash: count (absent online), last_favourite_id (the last_product_id of the page
        // before, "" = first page). The user's favourite flash products, newest first:
        // result.products[] {id, first_available_time, price, title, cover_image,
        // next_available_time}, has_more, last_product_id, request_last_product_id (the cursor
        // the request came with).
        s.on("favourite/products", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            List<JsonObject> flash = new ArrayList<>();
            for (JsonObject mark : marks(st, uid)) {
                JsonObject item = "flash_product".equals(str(mark, "kind"))
                        ? favourite(s, uid, "flash_product", str(mark, "id")) : null;
                if (item != null) {
                    flash.add(item);
                }
            }
            JsonArray page = new JsonArray();
            boolean more = page(flash, "id", req.get("last_favourite_id"), count(req), page);
            JsonArray products = new JsonArray();
            String last = req.get("last_favourite_id");
            for (JsonElement e : page) {
                JsonObject p = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                for (String field : new String[] {"id", "first_available_time", "price", "title", "cover_image",
                        "next_available_time"}) {
                    out.add(field, p.get(field));
                }
                products.add(out);
                last = str(p, "id");
            }
            JsonObject result = new JsonObject();
            result.add("products", products);
            result.addProperty("has_more", more ? 1 : 0);
            result.addProperty("last_product_id", last);
            result.addProperty("request_last_product_id", req.get("last_favourite_id"));
            return StubServer.ok(result);
        });

        // PanelMyExp: count (absent online), last_experience_id (the last row's id, "" = first
        // page). The experiences the user favourited, newest first: result.experience_list[],
        // has_more.
        s.on("user/experiences", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject mark : marks(st, uid)) {
                JsonObject item = "experience".equals(str(mark, "kind"))
                        ? favourite(s, uid, "experience", str(mark, "id")) : null;
                if (item != null) {
                    items.add(item);
                }
            }
            return StubServer.ok(listPage(items, "experience_list", req.get("last_experience_id"), count(req)));
        });

        // PanelMyShow: count (absent online), last_show_id (the last row's id, "" = first page).
        // The shows the user posted (CircleApi's "shows" whose uid is the user's), newest first:
        // result.show_list[], has_more.
        s.on("user/shows", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            List<JsonObject> items = new ArrayList<>();
            JsonArray shows = st.list("shows");
            for (int i = shows.size() - 1; i >= 0; i--) {
                JsonObject show = shows.get(i).getAsJsonObject();
                if (uid.equals(str(show, "uid"))) {
                    items.add(circleItem(s, uid, "show", show));
                }
            }
            items.sort((a, b) -> Long.compare(Long.parseLong(str(b, "time")), Long.parseLong(str(a, "time"))));
            return StubServer.ok(listPage(items, "show_list", req.get("last_show_id"), count(req)));
        });

        // PanelUserAboutHelp / PanelUserAboutMe (WebView GET with ?t=millis).
        s.page("page/help", "<html><head><meta charset=\"utf-8\"><title>使用帮助</title></head><body>"
                + "<h3>使用帮助</h3>"
                + "<p><b>如何找宝贝？</b>在材质页选好材质、标签和价格后发布需求，卖家会为您推荐宝贝。</p>"
                + "<p><b>如何参加闪购？</b>进入闪购专场，在开抢时间点击抢购，抢到后请在15分钟内付款。</p>"
                + "<p><b>如何修改收货地址？</b>在“我的-个人设置-收货地址”中新建、修改或删除地址。</p>"
                + "<p><b>如何退货？</b>在订单详情中申请退款并填写退货快递单号。</p>"
                + "</body></html>");
        s.page("page/about", "<html><head><meta charset=\"utf-8\"><title>关于我们</title></head><body>"
                + "<h3>关于我们</h3>"
                + "<p>我们是一个玉石珠宝的交易与交流社区：买家发布需求，卖家推荐宝贝，玩家晒宝、分享心得。</p>"
                + "<p>客服邮箱：service@app.example</p>"
                + "</body></html>");

        // PanelSignupAgreement (WebView GET with ?t=millis).
        s.page("page/agreement", "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
                + "<h3>用户协议</h3>"
                + "<p>欢迎使用本应用。注册即表示您同意遵守本协议及相关规则。</p>"
                + "<p>请妥善保管您的账号和密码，因您保管不善造成的损失由您自行承担。</p>"
                + "<p>我们将依法保护您的个人信息，不会向第三方泄露。</p>"
                + "</body></html>");
    }

    /** An address as the app reads it (AddressPojo): without the uid. */
    private static JsonObject address(JsonObject a) {
        JsonObject out = a.deepCopy();
        out.remove("uid");
        return out;
    }

    /** Takes the address fields of an add or update request; the region must be picked. */
    private static void fillAddress(JsonObject a, StubServer.Req req) {
        for (String field : new String[] {"receiver_name", "mobile", "postcode", "address"}) {
            if (req.get(field).trim().isEmpty()) {
                throw new Fail(20011, "请填写完整的收货信息");
            }
        }
        if (req.get("state").isEmpty() || req.get("city").isEmpty()) {
            throw new Fail(20012, "请选择所在地区");
        }
        for (String field : new String[] {"receiver_name", "mobile", "postcode", "address"}) {
            a.addProperty(field, req.get(field));
        }
        JsonObject location = new JsonObject();
        location.addProperty("state", req.get("state"));
        location.addProperty("city", req.get("city"));
        location.addProperty("district", req.get("district"));
        a.add("location", location);
    }

    /** The address named by the request's id, when it is the logged-in user's. */
    private static JsonObject ownAddress(State st, StubServer.Req req) {
        String uid = st.user(req.params).get("uid").getAsString();
        JsonObject a = st.find("addresses", "id", req.get("id"));
        if (a == null || !uid.equals(str(a, "uid"))) {
            throw new Fail(20013, "地址不存在");
        }
        return a;
    }

    /** The user's marks (State.mark), newest first. */
    private static List<JsonObject> marks(State st, String uid) {
        List<JsonObject> marks = new ArrayList<>();
        JsonArray all = st.list("favourites");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject mark = all.get(i).getAsJsonObject();
            if (uid.equals(str(mark, "uid"))) {
                marks.add(mark);
            }
        }
        return marks;
    }

    /** The marked item as the app reads it, or null when its kind is not listed or it is gone. */
    private static JsonObject favourite(StubServer s, String uid, String kind, String id) {
        State st = s.state();
        switch (kind) {
        case "product":
        case "flash_product": {
            JsonObject p = st.find("products", "id", id);
            return p == null || p.has("session_id") != kind.equals("flash_product") ? null : ProductApi.product(s, p, uid);
        }
        case "feed": {
            JsonObject feed = st.find("feeds", "id", id);
            return feed == null ? null : ProductApi.feed(s, feed, uid);
        }
        case "show":
        case "seller_show":
        case "experience": {
            JsonObject item = st.find(kind + "s", "id", id);
            return item == null ? null : circleItem(s, uid, kind, item);
        }
        default:
            return null;
        }
    }

    /** A show, seller show or experience of CircleApi's arrays as the app reads it. */
    private static JsonObject circleItem(StubServer s, String uid, String kind, JsonObject item) {
        return kind.equals("show") ? CircleApi.show(s, item, uid, false)
                : kind.equals("seller_show") ? CircleApi.sellerShow(s, item, uid, false) : CircleApi.experience(s, item, uid, false);
    }

    /** {list name: page, has_more} of items after the one whose id is last. */
    private static JsonObject listPage(List<JsonObject> items, String name, String last, int count) {
        JsonArray page = new JsonArray();
        boolean more = page(items, "id", last, count, page);
        JsonObject result = new JsonObject();
        result.add(name, page);
        result.addProperty("has_more", more ? 1 : 0);
        return result;
    }

    private static int count(StubServer.Req req) {
        try {
            return req.has("count") ? Math.max(1, Integer.parseInt(req.get("count"))) : PAGE;
        } catch (NumberFormatException e) {
            throw new Fail(20014, "参数错误");
        }
    }

    /**
     * Fills page with up to count items after the one whose key is last ("" = from the start; a
     * key not in the list gives an empty page) and tells whether more follow.
     */
    private static boolean page(List<JsonObject> items, String key, String last, int count, JsonArray page) {
        int from = 0;
        if (!last.isEmpty()) {
            from = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (str(items.get(i), key).equals(last)) {
                    from = i + 1;
                }
            }
        }
        for (int i = from; i < items.size() && page.size() < count; i++) {
            page.add(items.get(i));
        }
        return from + page.size() < items.size();
    }

    private static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static void checkSmsCode(State st, String mobile, String code) {
        String sent = st.smsCode(mobile);
        if (sent == null || !sent.equals(code)) {
            throw new Fail(20004, "验证码错误");
        }
        st.useSmsCode(mobile);
    }

    /** Adds a user with a new uid, chat account and the default avatar. */
    private static JsonObject newUser(State st, String mobile, String nickname) {
        JsonObject user = new JsonObject();
        String uid = st.nextId("user");
        user.addProperty("uid", uid);
        user.addProperty("mobile", mobile);
        user.addProperty("password", "");
        user.addProperty("nickname", nickname);
        user.addProperty("avatar", "avatar_default.png");
        user.addProperty("chat_username", "nrx_" + uid);
        user.addProperty("chat_password", st.hex(4));
        st.list("users").add(user);
        return user;
    }

    /** What every login-type reply carries, with a new session token. */
    static JsonObject loginResult(StubServer s, JsonObject user, String loginType) {
        JsonObject r = new JsonObject();
        r.addProperty("uid", user.get("uid").getAsString());
        r.addProperty("token", s.state().login(user));
        r.addProperty("nickname", user.get("nickname").getAsString());
        r.addProperty("mobile", user.get("mobile").getAsString());
        r.addProperty("avatar", s.img(user.get("avatar").getAsString()));
        r.addProperty("chat_username", user.get("chat_username").getAsString());
        r.addProperty("chat_password", user.get("chat_password").getAsString());
        r.addProperty("login_type", loginType);
        return r;
    }
}
