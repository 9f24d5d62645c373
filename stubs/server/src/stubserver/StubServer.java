// Stand-in for the app's backend server: a small HTTP server on 127.0.0.1 answering the app's API.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One server per class loader. POST endpoints and GET pages are registered by their path after
 * base() (GlobalParams.API + path in the app); GET img/NAME serves images. Every POST reply is
 * {"code": int, "errdesc": string, "result": ...}.
 */
public class StubServer {

    /** Answers one POST request; throwing Fail replies with that code and errdesc. */
    public interface Handler {
        JsonObject handle(Req req);
    }

    /** One request: its form or multipart fields, and the uploaded files by field name. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        /** The field's value, "" when it was not sent. */
        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public boolean has(String name) {
            return params.containsKey(name);
        }
    }

    /** An error reply: {"code": code, "errdesc": errdesc}. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String errdesc) {
            super(errdesc);
            this.code = code;
        }
    }

    private static StubServer running;

    private final HttpServer server;
    private State state;
    private final Map<String, Handler> posts = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private byte[] placeholder;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    /** Starts the server once (later calls return it) and points System property norririx.api at it. */
    public static synchronized StubServer start() {
        return start(0);
    }

    private static synchronized StubServer start(int port) {
        if (running == null) {
            StubServer s;
            try {
                s = new StubServer(port);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            s.install();
            s.server.start();
            System.setProperty("norririx.api", s.base());
            running = s;
        }
        return running;
    }

    /** Puts the server's state back to its seed: each test of a run begins with the same data. */
    public static synchronized void reset() {
        if (running != null) {
            running.install();
        }
    }

    private void install() {
        state = new State();
        CoreApi.register(this);
        UserApi.register(this);
        CircleApi.register(this);
        ProductApi.register(this);
        OrderApi.register(this);
        PublishApi.register(this);
        MessageApi.register(this);
    }

    /** Runs the server on the port given (or a free one) and prints its base address. */
    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.base());
    }

    /** "http://127.0.0.1:PORT/" */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public State state() {
        return state;
    }

    /** Registers the POST endpoint at base() + path. */
    public void on(String path, Handler h) {
        posts.put(path, h);
    }

    /** Registers a GET page at base() + path. */
    public void page(String path, String html) {
        pages.put(path, html);
    }

    /** The absolute address of an image: a seed name, or the id of an uploaded image. */
    public String img(String name) {
        return base() + "img/" + name;
    }

    public static JsonObject ok(JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("errdesc", "");
        if (result != null) {
            reply.add("result", result);
        }
        return reply;
    }

    public static JsonObject ok() {
        return ok(null);
    }

    public static JsonObject fail(int code, String errdesc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("errdesc", errdesc);
        return reply;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("img/")) {
                byte[] data = state.image(path.substring(4));
                if (data == null) {
                    data = placeholder();
                }
                send(ex, 200, imageType(data), data);
            } else if (pages.containsKey(path)) {
                send(ex, 200, "text/html; charset=UTF-8", pages.get(path).getBytes(StandardCharsets.UTF_8));
            } else if (posts.containsKey(path)) {
                Req req = parse(ex);
                JsonObject reply;
                synchronized (state) {
                    try {
                        reply = posts.get(path).handle(req);
                    } catch (Fail f) {
                        reply = fail(f.code, f.getMessage());
                    }
                }
                System.out.println("[stub-server] " + path + " -> " + reply.get("code"));
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static String imageType(byte[] data) {
        if (data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        return "image/png";
    }

    private synchronized byte[] placeholder() throws IOException {
        if (placeholder == null) {
            placeholder = readAll(StubServer.class.getResourceAsStream("/placeholder.png"));
        }
        return placeholder;
    }

    /** Query string plus the body: form-urlencoded (Volley) or multipart/form-data (the upload). */
    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
            parseMultipart(body, boundary.group(1), req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } else if (!pair.isEmpty()) {
                params.put(URLDecoder.decode(pair, "UTF-8"), "");
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        // One char per byte, so indexes in the text are indexes in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = headEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headEnd);
            if (next < 0) {
                break;
            }
            String head = text.substring(start, headEnd);
            String name = headerAttribute(head, "name");
            String fileName = headerAttribute(head, "filename");
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, data);
                } else {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String headerAttribute(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
