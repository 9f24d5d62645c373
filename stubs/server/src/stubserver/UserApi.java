// Stand-in for the app's backend server: accounts (SMS code, sign-up, login, password reset, third-party login, profile, image upload).
package stubserver;

import com.google.gson.JsonObject;

import stubserver.StubServer.Fail;

public class UserApi {

    /** Seconds before the same mobile may be sent another code (the app counts down 60 too). */
    static final long SMS_WAIT = 60;

    public static void register(final StubServer s) {
        final State st = s.state();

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

        // PanelSignupAgreement (WebView GET with ?t=millis).
        s.page("page/agreement", "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
                + "<h3>用户协议</h3>"
                + "<p>欢迎使用本应用。注册即表示您同意遵守本协议及相关规则。</p>"
                + "<p>请妥善保管您的账号和密码，因您保管不善造成的损失由您自行承担。</p>"
                + "<p>我们将依法保护您的个人信息，不会向第三方泄露。</p>"
                + "</body></html>");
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
