// Stand-in for the app's backend server: its in-memory data, seeded from seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The seed's top-level arrays (users, materials, tags, express, and those later areas add) as
 * mutable Gson arrays, plus sessions, SMS codes and uploaded images. The server's handlers run
 * while holding this object's lock; tests may call these methods from their own thread.
 */
public class State {

    private final JsonObject data;
    private final Map<String, String> sessions = new HashMap<>();   // token -> uid
    private final Map<String, String> smsCodes = new HashMap<>();   // mobile -> last code sent
    private final Map<String, Long> smsSentAt = new HashMap<>();    // mobile -> when (seconds)
    private final Map<String, byte[]> images = new HashMap<>();     // uploaded image id -> bytes
    private final Map<String, Integer> lastIds = new HashMap<>();   // kind -> last id given
    private final Random random = new Random();
    private long clockOffset;

    State() {
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The seed keeps passwords readable; the app sends and compares their digest.
        for (JsonElement u : list("users")) {
            JsonObject user = u.getAsJsonObject();
            user.addProperty("password", md5(user.get("password").getAsString()));
        }
    }

    /** Adds the top-level arrays of another seed file on the class path (one per area module). */
    public synchronized void seed(String resource) {
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonArray()) {
                    list(e.getKey()).addAll(e.getValue().getAsJsonArray());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the user has marked (favourite or like) item id of that kind: "product", "flash_product", "feed", "show", "seller_show", "experience". */
    public synchronized boolean marked(String uid, String kind, String id) {
        return mark(uid, kind, id) != null;
    }

    /** Sets or clears the user's mark on an item; the "favourites" list holds {uid, kind, id}, newest last. */
    public synchronized void mark(String uid, String kind, String id, boolean on) {
        JsonObject old = mark(uid, kind, id);
        if (on && old == null) {
            JsonObject m = new JsonObject();
            m.addProperty("uid", uid);
            m.addProperty("kind", kind);
            m.addProperty("id", id);
            list("favourites").add(m);
        } else if (!on && old != null) {
            list("favourites").remove(old);
        }
    }

    private JsonObject mark(String uid, String kind, String id) {
        for (JsonElement e : list("favourites")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("uid").getAsString().equals(uid) && m.get("kind").getAsString().equals(kind)
                    && m.get("id").getAsString().equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Server time in seconds (wall clock plus whatever advance() added). */
    public synchronized long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    /** Moves the server clock forward, e.g. past the SMS resend wait. */
    public synchronized void advance(long seconds) {
        clockOffset += seconds;
    }

    /** A new id of the given kind ("user", "image", ...): "1000", "1001", ... (seed ids stay below 1000). */
    public synchronized String nextId(String kind) {
        Integer last = lastIds.get(kind);
        int id = last == null ? 1000 : last + 1;
        lastIds.put(kind, id);
        return String.valueOf(id);
    }

    /** The top-level array of that name (created empty if the seed has none); changes stay in it. */
    public synchronized JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first object in list(name) whose field equals value, or null. */
    public synchronized JsonObject find(String name, String field, String value) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The logged-in user named by the request's uid and token; otherwise throws code 30001. */
    public synchronized JsonObject user(Map<String, String> params) {
        String uid = params.get("uid");
        String token = params.get("token");
        if (uid == null || token == null || !uid.equals(sessions.get(token))) {
            throw new StubServer.Fail(30001, "登录已过期，请重新登录");
        }
        return find("users", "uid", uid);
    }

    /** Opens a session for the user and returns its new token. */
    public synchronized String login(JsonObject user) {
        String token = hex(16);
        sessions.put(token, user.get("uid").getAsString());
        return token;
    }

    /** Ends the session of that token (log out, password change). */
    public synchronized void logout(String token) {
        sessions.remove(token);
    }

    /** The last SMS code sent to the mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** When the last SMS code went to the mobile (seconds), or null. */
    public synchronized Long smsSentAt(String mobile) {
        return smsSentAt.get(mobile);
    }

    /** Makes a new 6-digit code for the mobile, keeps it and returns it. */
    public synchronized String sendSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        smsSentAt.put(mobile, now());
        return code;
    }

    /** Forgets the mobile's code once it has been used. */
    public synchronized void useSmsCode(String mobile) {
        smsCodes.remove(mobile);
    }

    /** Keeps an uploaded image and returns its new id. */
    public synchronized String addImage(byte[] bytes) {
        String id = nextId("image");
        images.put(id, bytes);
        return id;
    }

    /** An uploaded image's bytes, or null. */
    public synchronized byte[] image(String id) {
        return images.get(id);
    }

    /** Random lower-case hex of the given number of bytes. */
    public synchronized String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    /** MD5 hex of the UTF-8 text, as the app's DigestUtils.passwordDigest sends passwords. */
    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
