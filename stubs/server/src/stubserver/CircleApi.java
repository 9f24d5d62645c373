// Stand-in for the app's backend server: circle pages: selections, buyer shows, seller shows, experiences, details, comments, favourites of those.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Arrays this module owns (seeded from circle.json; the seed's "ago" becomes time and image names
 * become the stored image objects when it registers):
 * <ul>
 * <li>shows (buyer shows, plaza type 1): id, uid (the author, a user), time (Unix seconds, string),
 * introduction, images[] and cover_image (CoverImagePoJo objects: id, image and thumb_image URLs,
 * shape_id, material_id, price), has_order, order_id (optional), share_url, seek_count and
 * favourite_count (strings), comment_count (not read: counted from "comments"). PublishApi adds
 * posted shows in this shape.</li>
 * <li>seller_shows (plaza type 3): id, seller_uid (ProductApi's "sellers"), time, title,
 * introduction, price (cents), material_id, tags, images[] and cover_image, share_url,
 * favourite_count, support_zsb (int), return_deadline, zsb_price, zsb_description.</li>
 * <li>experiences (plaza type 2): id, uid (a user or a seller), time, title, introduction,
 * cover_image, content[] {text, image URL}, share_url, favourite_count.</li>
 * <li>selections: {type 1 | 2 | 3, id of the show / experience / seller show}, in the order the
 * selections feed shows them.</li>
 * <li>hot_selections (the feed's carousel): type 1 / 2 with id and image; type 3 with session_id
 * (ProductApi's "sessions"; the reply carries that session's fields); type 99 with title, page
 * (the path of a page this module serves) and image.</li>
 * <li>comments: id, plaza_type ("1" | "2" | "3"), subject_id, uid (author), time, content,
 * reply_id (the comment it answers; absent for a plain comment). Newest last.</li>
 * </ul>
 * Marks (State.mark): "show", "seller_show", "experience"; favourite_count moves with them. Ids of
 * seeded items are below 1000 and distinct across the three kinds, so a selection id names one
 * item. Lists are newest first, SELECTION feed in its own order; a page holds PAGE items after the
 * cursor id. Other modules show these items and comments through show(), sellerShow(),
 * experience() and comment().
 */
public class CircleApi {

    /** Items per page (the app asks for none; its lists count pages in steps of 7). */
    static final int PAGE = 7;
    /** Comments a detail carries; the detail offers "more" from 10 on. */
    static final int DETAIL_COMMENTS = 10;

    public static void register(final StubServer s) {
        final State st = s.state();
        st.seed("/circle.json");
        long start = st.now();
        for (String kind : new String[] {"shows", "seller_shows", "experiences", "comments"}) {
            for (JsonElement e : st.list(kind)) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("time", String.valueOf(start - o.remove("ago").getAsLong()));
            }
        }
        for (JsonElement e : st.list("shows")) {
            JsonObject show = e.getAsJsonObject();
            for (JsonElement i : show.getAsJsonArray("images")) {
                JsonObject image = i.getAsJsonObject();
                image.addProperty("image", s.img(ProductApi.str(image, "id")));
                image.addProperty("thumb_image", s.img(ProductApi.str(image, "id")));
            }
            show.add("cover_image", show.getAsJsonArray("images").get(0));
            show.addProperty("share_url", s.base() + "share/show/" + ProductApi.str(show, "id"));
            seedMarks(st, show, "show");
        }
        for (JsonElement e : st.list("seller_shows")) {
            JsonObject show = e.getAsJsonObject();
            JsonArray images = new JsonArray();
            for (JsonElement i : show.getAsJsonArray("images")) {
                images.add(image(s, i.getAsString()));
            }
            show.add("images", images);
            show.add("cover_image", images.get(0));
            show.addProperty("share_url", s.base() + "share/seller_show/" + ProductApi.str(show, "id"));
            seedMarks(st, show, "seller_show");
        }
        for (JsonElement e : st.list("experiences")) {
            JsonObject exp = e.getAsJsonObject();
            exp.add("cover_image", image(s, exp.remove("cover").getAsString()));
            for (JsonElement c : exp.getAsJsonArray("content")) {
                JsonObject block = c.getAsJsonObject();
                if (block.has("image")) {
                    block.addProperty("image", s.img(block.get("image").getAsString()));
                }
            }
            exp.addProperty("share_url", s.base() + "share/experience/" + ProductApi.str(exp, "id"));
            seedMarks(st, exp, "experience");
        }

        // PanelHomeCircleElaborate: last_selection_id ("" = first page), version "2". result:
        // has_more, last_selection_id, hot_selections[] (HotSelectionsPoJo), selections[] (Selection).
        s.on("selection/list", req -> {
            String uid = viewer(st, req);
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : st.list("selections")) {
                all.add(e.getAsJsonObject());
            }
            List<JsonObject> page = new ArrayList<>();
            boolean more = page(all, req.get("last_selection_id"), page);
            JsonArray selections = new JsonArray();
            for (JsonObject sel : page) {
                int type = sel.get("type").getAsInt();
                JsonObject item = st.find(kinds(type), "id", ProductApi.str(sel, "id"));
                JsonObject out = type == 1 ? show(s, item, uid, false)
                        : type == 2 ? experience(s, item, uid, false) : sellerShow(s, item, uid, false);
                out.addProperty("type", type);
                selections.add(out);
            }
            JsonArray hot = new JsonArray();
            for (JsonElement e : st.list("hot_selections")) {
                JsonObject h = hot(s, e.getAsJsonObject());
                if (h != null) {
                    hot.add(h);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("has_more", more ? 1 : 0);
            result.addProperty("last_selection_id", page.isEmpty() ? req.get("last_selection_id")
                    : ProductApi.str(page.get(page.size() - 1), "id"));
            result.add("hot_selections", hot);
            result.add("selections", selections);
            return StubServer.ok(result);
        });

        // PanelHomeCircleBuyerShow / PanelHomeCircleExhibition: last_show_id. result: has_more,
        // last_show_id, show_list[] (ShowListPoJo, no comments).
        s.on("show/list", req -> list(s, req, "shows", "last_show_id", "show_list"));

        // PanelHomeCircleSellerShow: last_show_id. result: has_more, last_show_id, show_list[]
        // (SellerShowListPojo, no comments).
        s.on("seller_show/list", req -> list(s, req, "seller_shows", "last_show_id", "show_list"));

        // PanelHomeCircleExperience: last_experience_id. result: has_more, last_experience_id,
        // experience_list[] (ExperienceListPoJo, no comments).
        s.on("experience/list", req -> list(s, req, "experiences", "last_experience_id", "experience_list"));

        // PanelHomeCircleDetail (and PanelProductDetail for seller shows): id. result = the item
        // with its newest comments.
        s.on("show/detail", req -> StubServer.ok(show(s, item(st, "shows", req.get("id")), viewer(st, req), true)));
        s.on("seller_show/detail", req -> StubServer.ok(sellerShow(s, item(st, "seller_shows", req.get("id")), viewer(st, req), true)));
        s.on("experience/detail", req -> StubServer.ok(experience(s, item(st, "experiences", req.get("id")), viewer(st, req), true)));

        // PanelHomeCircleDetail.netWorlk: experience_id or show_id, favourite "1" (add) / "0"
        // (remove). Logged in only. code and errdesc only.
        s.on("favourite/experience", req -> favourite(st, req, "experiences", "experience", "experience_id"));
        s.on("favourite/show", req -> favourite(st, req, "shows", "show", "show_id"));
        s.on("favourite/seller_show", req -> favourite(st, req, "seller_shows", "seller_show", "show_id"));

        // PanelCommentList: subject_id, plaza_type, last_comment_id ("" = first page). result:
        // comment_list[] (Comment, newest first), has_more, last_comment_id.
        s.on("comment/list", req -> {
            JsonObject subject = item(st, kinds(plazaType(req.get("plaza_type"))), req.get("subject_id"));
            List<JsonObject> all = comments(st, req.get("plaza_type"), ProductApi.str(subject, "id"));
            List<JsonObject> page = new ArrayList<>();
            boolean more = page(all, req.get("last_comment_id"), page);
            JsonArray list = new JsonArray();
            for (JsonObject c : page) {
                list.add(comment(s, c));
            }
            JsonObject result = new JsonObject();
            result.add("comment_list", list);
            result.addProperty("has_more", more ? 1 : 0);
            result.addProperty("last_comment_id", page.isEmpty() ? req.get("last_comment_id")
                    : ProductApi.str(page.get(page.size() - 1), "id"));
            return StubServer.ok(result);
        });

        // PanelHomeCircleDetail / PanelCommentList / PanelHomeMessageComment: subject_id,
        // plaza_type, reply_id (optional), comment. Logged in only. result = the new Comment.
        s.on("comment/send", req -> {
            String uid = st.user(req.params).get("uid").getAsString();
            String type = req.get("plaza_type");
            JsonObject subject = item(st, kinds(plazaType(type)), req.get("subject_id"));
            String text = req.get("comment").trim();
            if (text.isEmpty()) {
                throw new Fail(50003, "评论内容不能为空");
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", st.nextId("comment"));
            c.addProperty("plaza_type", type);
            c.addProperty("subject_id", ProductApi.str(subject, "id"));
            c.addProperty("uid", uid);
            c.addProperty("time", String.valueOf(st.now()));
            c.addProperty("content", text);
            if (req.has("reply_id")) {
                JsonObject replied = st.find("comments", "id", req.get("reply_id"));
                if (replied == null || !ProductApi.str(replied, "subject_id").equals(ProductApi.str(subject, "id"))
                        || !ProductApi.str(replied, "plaza_type").equals(type)) {
                    throw new Fail(50004, "回复的评论不存在");
                }
                c.addProperty("reply_id", req.get("reply_id"));
            }
            st.list("comments").add(c);
            return StubServer.ok(comment(s, c));
        });

        // The carousel's web page (hot selection type 99).
        s.page("page/circle/guide", "<html><head><meta charset=\"utf-8\"><title>玩宝指南</title></head><body>"
                + "<h3>玩宝指南</h3>"
                + "<p>晒宝：晒出您的宝贝，和大家一起欣赏。</p>"
                + "<p>经验：看看行家的挑选和保养心得。</p>"
                + "<p>求同款：看中别人的宝贝，一键发布求购。</p>"
                + "</body></html>");
    }

    /** A buyer show as the app reads it (ShowListPoJo); the detail adds comments. */
    public static JsonObject show(StubServer s, JsonObject show, String uid, boolean withComments) {
        JsonObject out = new JsonObject();
        out.addProperty("id", ProductApi.str(show, "id"));
        out.add("author", author(s, ProductApi.str(show, "uid")));
        out.addProperty("time", ProductApi.str(show, "time"));
        out.addProperty("introduction", ProductApi.str(show, "introduction"));
        out.add("images", show.get("images").deepCopy());
        out.add("cover_image", show.get("cover_image").deepCopy());
        out.addProperty("has_order", show.has("has_order") && show.get("has_order").getAsBoolean());
        out.addProperty("share_url", ProductApi.str(show, "share_url"));
        out.addProperty("seek_count", ProductApi.str(show, "seek_count"));
        counts(s, out, show, uid, "1", "show", withComments);
        return out;
    }

    /** A seller show as the app reads it (SellerShowListPojo); the detail adds comments. */
    public static JsonObject sellerShow(StubServer s, JsonObject show, String uid, boolean withComments) {
        String seller = ProductApi.str(show, "seller_uid");
        JsonObject out = new JsonObject();
        out.addProperty("id", ProductApi.str(show, "id"));
        out.add("author", author(s, seller));
        out.add("seller", ProductApi.seller(s, seller));
        out.addProperty("time", ProductApi.str(show, "time"));
        for (String field : new String[] {"title", "introduction", "price", "material_id", "tags", "share_url",
                "return_deadline", "zsb_price", "zsb_description"}) {
            out.addProperty(field, ProductApi.str(show, field));
        }
        out.addProperty("support_zsb", show.get("support_zsb").getAsInt());
        out.add("images", show.get("images").deepCopy());
        out.add("cover_image", show.get("cover_image").deepCopy());
        counts(s, out, show, uid, "3", "seller_show", withComments);
        return out;
    }

    /** An experience as the app reads it (ExperienceListPoJo); the detail adds comments. */
    public static JsonObject experience(StubServer s, JsonObject exp, String uid, boolean withComments) {
        JsonObject out = new JsonObject();
        out.addProperty("id", ProductApi.str(exp, "id"));
        out.add("author", author(s, ProductApi.str(exp, "uid")));
        out.addProperty("time", ProductApi.str(exp, "time"));
        out.addProperty("title", ProductApi.str(exp, "title"));
        out.addProperty("introduction", ProductApi.str(exp, "introduction"));
        out.add("cover_image", exp.get("cover_image").deepCopy());
        out.add("content", exp.get("content").deepCopy());
        out.addProperty("share_url", ProductApi.str(exp, "share_url"));
        counts(s, out, exp, uid, "2", "experience", withComments);
        return out;
    }

    /**
     * A comment as the app reads it (Comment): id, time, content, reply_user (the nickname of the
     * replied comment's author; absent for a plain comment), author, subject {id}.
     */
    public static JsonObject comment(StubServer s, JsonObject c) {
        JsonObject out = new JsonObject();
        out.addProperty("id", ProductApi.str(c, "id"));
        out.addProperty("time", ProductApi.str(c, "time"));
        out.addProperty("content", ProductApi.str(c, "content"));
        if (c.has("reply_id")) {
            JsonObject replied = s.state().find("comments", "id", ProductApi.str(c, "reply_id"));
            out.addProperty("reply_user", author(s, ProductApi.str(replied, "uid")).get("nickname").getAsString());
        }
        out.add("author", author(s, ProductApi.str(c, "uid")));
        JsonObject subject = new JsonObject();
        subject.addProperty("id", ProductApi.str(c, "subject_id"));
        out.add("subject", subject);
        return out;
    }

    /** The author of a post or comment (AuthorPoJo): a user (type 0) or a seller (type 1). */
    static JsonObject author(StubServer s, String uid) {
        JsonObject user = s.state().find("users", "uid", uid);
        JsonObject out = new JsonObject();
        if (user != null) {
            out.addProperty("type", 0);
            out.addProperty("nickname", ProductApi.str(user, "nickname"));
            out.addProperty("avatar", s.img(ProductApi.str(user, "avatar")));
        } else {
            JsonObject seller = s.state().find("sellers", "uid", uid);
            out.addProperty("type", 1);
            out.addProperty("nickname", ProductApi.str(seller, "nickname"));
            out.addProperty("avatar", s.img(ProductApi.str(seller, "avatar")));
        }
        return out;
    }

    /** comment_count, favourite_count, is_favourite (for uid; 0 when logged out) and the newest comments. */
    private static void counts(StubServer s, JsonObject out, JsonObject item, String uid, String plazaType,
            String kind, boolean withComments) {
        State st = s.state();
        String id = ProductApi.str(item, "id");
        List<JsonObject> comments = comments(st, plazaType, id);
        out.addProperty("comment_count", String.valueOf(comments.size()));
        out.addProperty("favourite_count", ProductApi.str(item, "favourite_count"));
        out.addProperty("is_favourite", uid != null && st.marked(uid, kind, id) ? 1 : 0);
        if (withComments) {
            JsonArray list = new JsonArray();
            for (int i = 0; i < comments.size() && i < DETAIL_COMMENTS; i++) {
                list.add(comment(s, comments.get(i)));
            }
            out.add("comments", list);
        }
    }

    /** The comments on one item, newest first. */
    private static List<JsonObject> comments(State st, String plazaType, String subjectId) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = st.list("comments");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (ProductApi.str(c, "plaza_type").equals(plazaType) && ProductApi.str(c, "subject_id").equals(subjectId)) {
                out.add(c);
            }
        }
        return out;
    }

    /** One page of a list, newest first: result {has_more, cursor, listName[]}. */
    private static JsonObject list(StubServer s, Req req, String kind, String cursor, String listName) {
        State st = s.state();
        String uid = viewer(st, req);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : st.list(kind)) {
            all.add(e.getAsJsonObject());
        }
        all.sort((a, b) -> Long.compare(Long.parseLong(ProductApi.str(b, "time")), Long.parseLong(ProductApi.str(a, "time"))));
        List<JsonObject> page = new ArrayList<>();
        boolean more = page(all, req.get(cursor), page);
        JsonArray items = new JsonArray();
        for (JsonObject item : page) {
            items.add(kind.equals("shows") ? show(s, item, uid, false)
                    : kind.equals("seller_shows") ? sellerShow(s, item, uid, false) : experience(s, item, uid, false));
        }
        JsonObject result = new JsonObject();
        result.addProperty("has_more", more ? 1 : 0);
        result.addProperty(cursor, page.isEmpty() ? req.get(cursor) : ProductApi.str(page.get(page.size() - 1), "id"));
        result.add(listName, items);
        return StubServer.ok(result);
    }

    private static JsonObject favourite(State st, Req req, String kind, String mark, String idParam) {
        String uid = st.user(req.params).get("uid").getAsString();
        JsonObject item = item(st, kind, req.get(idParam));
        String favourite = req.get("favourite");
        if (!favourite.equals("1") && !favourite.equals("0")) {
            throw new Fail(50002, "参数错误");
        }
        boolean on = favourite.equals("1");
        String id = ProductApi.str(item, "id");
        if (st.marked(uid, mark, id) != on) {
            st.mark(uid, mark, id, on);
            int count = Integer.parseInt(ProductApi.str(item, "favourite_count")) + (on ? 1 : -1);
            item.addProperty("favourite_count", String.valueOf(Math.max(count, 0)));
        }
        return StubServer.ok();
    }

    /** A carousel item (HotSelectionsPoJo), or null when its session is gone. */
    private static JsonObject hot(StubServer s, JsonObject h) {
        int type = h.get("type").getAsInt();
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        if (type == 3) {
            JsonObject session = s.state().find("sessions", "id", ProductApi.str(h, "session_id"));
            if (session == null) {
                return null;
            }
            out.addProperty("id", ProductApi.str(session, "id"));
            out.addProperty("title", ProductApi.str(session, "title"));
            out.addProperty("description", ProductApi.str(session, "description"));
            out.addProperty("image", s.img(ProductApi.str(session, "image")));
            out.addProperty("share_url", s.base() + ProductApi.str(session, "share_url"));
            out.addProperty("share_image", s.img(ProductApi.str(session, "share_image")));
            out.addProperty("begin_time", session.get("begin_time").getAsLong());
            return out;
        }
        out.addProperty("image", s.img(ProductApi.str(h, "image")));
        if (type == 99) {
            out.addProperty("title", ProductApi.str(h, "title"));
            out.addProperty("url", s.base() + ProductApi.str(h, "page"));
        } else {
            JsonObject item = s.state().find(kinds(type), "id", ProductApi.str(h, "id"));
            out.addProperty("id", ProductApi.str(item, "id"));
            out.addProperty("title", ProductApi.str(item, type == 2 ? "title" : "introduction"));
        }
        return out;
    }

    private static JsonObject image(StubServer s, String name) {
        JsonObject image = new JsonObject();
        image.addProperty("id", name);
        image.addProperty("image", s.img(name));
        image.addProperty("thumb_image", s.img(name));
        return image;
    }

    private static void seedMarks(State st, JsonObject item, String kind) {
        JsonElement by = item.remove("favoured_by");
        if (by != null) {
            for (JsonElement uid : by.getAsJsonArray()) {
                st.mark(uid.getAsString(), kind, ProductApi.str(item, "id"), true);
            }
        }
    }

    /** The array of a plaza type: 1 shows, 2 experiences, 3 seller shows. */
    private static String kinds(int plazaType) {
        return plazaType == 1 ? "shows" : plazaType == 2 ? "experiences" : "seller_shows";
    }

    private static int plazaType(String value) {
        if (!value.equals("1") && !value.equals("2") && !value.equals("3")) {
            throw new Fail(50002, "参数错误");
        }
        return Integer.parseInt(value);
    }

    private static JsonObject item(State st, String kind, String id) {
        JsonObject item = st.find(kind, "id", id);
        if (item == null) {
            throw new Fail(50001, "内容不存在");
        }
        return item;
    }

    /** The user of the request's token, or null when it carries none (logged out). */
    private static String viewer(State st, Req req) {
        return req.has("token") ? st.user(req.params).get("uid").getAsString() : null;
    }

    /**
     * Fills page with up to PAGE items after the one whose id is last ("" = from the start; an id
     * not in the list gives an empty page) and tells whether more follow.
     */
    private static boolean page(List<JsonObject> items, String last, List<JsonObject> page) {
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
        return from + page.size() < items.size();
    }
}
