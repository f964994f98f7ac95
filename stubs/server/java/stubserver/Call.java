/* Stand-in for the app's backend server: one request as a route sees it (method, path, JSON body,
 * form and query parameters, multipart parts, session user) plus the reply helpers that build the
 * app's envelope {status, message, data}. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class Call {
    /** A non-JSON reply: bytes with their content type. */
    public static final class Raw {
        public final byte[] bytes;
        public final String type;
        public Raw(byte[] bytes, String type) { this.bytes = bytes; this.type = type; }
    }

    /** Thrown to answer at once with an HTTP code and a body (see requireUser, failure, bike). */
    public static final class Failure extends RuntimeException {
        final int code;
        final Object body;
        public Failure(int code, Object body) { super(String.valueOf(code)); this.code = code; this.body = body; }
    }

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String name, fileName, type;
        public final byte[] data;
        Part(String name, String fileName, String type, byte[] data) {
            this.name = name; this.fileName = fileName; this.type = type; this.data = data;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final StubServer server;
    private final HttpExchange ex;
    private final String suffix;
    private final byte[] raw;
    private final JsonObject body;
    private final Map<String, String> form, query;
    private int status = 200;

    Call(StubServer server, HttpExchange ex, String suffix) throws IOException {
        this.server = server;
        this.ex = ex;
        this.suffix = suffix;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        }
        raw = bytes.toByteArray();
        query = decode(ex.getRequestURI().getRawQuery());
        String type = contentType();
        JsonObject json = new JsonObject();
        Map<String, String> f = new LinkedHashMap<>();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (type.startsWith("application/x-www-form-urlencoded") && !text.startsWith("{")) {
            f = decode(text);
        } else if (!type.startsWith("multipart/") && raw.length > 0) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) json = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON: the route sees an empty body
            }
        }
        body = json;
        form = f;
    }

    private static Map<String, String> decode(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    public StubServer server() { return server; }
    public State state() { return server.state(); }
    public String method() { return ex.getRequestMethod(); }
    public String path() { return ex.getRequestURI().getPath(); }
    /** The part of the path after a prefix registration, e.g. "12" for /tbike/mobile_mytbike/delete/12. */
    public String suffix() { return suffix; }
    public JsonObject body() { return body; }
    public Map<String, String> form() { return form; }
    public Map<String, String> query() { return query; }
    public byte[] raw() { return raw; }
    public Headers headers() { return ex.getRequestHeaders(); }
    public String header(String name) { return ex.getRequestHeaders().getFirst(name); }
    public String contentType() { String t = header("Content-Type"); return t == null ? "" : t.toLowerCase(); }
    public int status() { return status; }
    public void status(int code) { status = code; }
    public void setHeader(String name, String value) { ex.getResponseHeaders().add(name, value); }
    public void log(String line) { server.log(line); }

    /** A parameter from the JSON body, else the form, else the query; null when absent or JSON null. */
    public String str(String key) {
        JsonElement e = body.get(key);
        if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        if (form.containsKey(key)) return form.get(key);
        return query.get(key);
    }

    public boolean has(String key) { return str(key) != null; }

    public Double dbl(String key) {
        String s = str(key);
        try { return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim()); }
        catch (NumberFormatException e) { return null; }
    }

    public Long lng(String key) { Double d = dbl(key); return d == null ? null : (long) Math.floor(d); }

    public Integer integer(String key) { Double d = dbl(key); return d == null ? null : (int) Math.floor(d); }

    public int integer(String key, int fallback) { Integer i = integer(key); return i == null ? fallback : i; }

    /** The parts of a multipart/form-data body by field name. */
    public Map<String, Part> parts() {
        Map<String, Part> parts = new LinkedHashMap<>();
        int b = contentType().indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = header("Content-Type").substring(b + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            if (chunk.startsWith("\r\n")) chunk = chunk.substring(2);
            int h = chunk.indexOf("\r\n\r\n");
            if (h < 0 || chunk.startsWith("--")) continue;
            String head = chunk.substring(0, h), data = chunk.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = attr(head, "name"), file = attr(head, "filename"), type = null;
            for (String line : head.split("\r\n"))
                if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
            if (name != null) parts.put(name, new Part(name, file, type, data.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** The user of the session named by the Cookie header (SESSION=...), or null. */
    public State.User user() {
        String cookie = header("Cookie");
        if (cookie == null) return null;
        for (String piece : cookie.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("SESSION=")) {
                String username = state().sessions.get(piece.substring(8));
                if (username != null) return state().users.get(username);
            }
        }
        return null;
    }

    /** The session user; without one the call ends with HTTP 401 {status:false, message:"Unauthorized"}. */
    public State.User requireUser() {
        State.User u = user();
        if (u == null) throw new Failure(401, fail("Unauthorized"));
        return u;
    }

    /** Opens a session for the user and sends its cookie. */
    public String startSession(State.User u) {
        String id = randomHex(16);
        state().sessions.put(id, u.username);
        setHeader("Set-Cookie", "SESSION=" + id + "; Path=/; HttpOnly");
        return id;
    }

    /** The session user's bike with this id; otherwise the call ends with status false. */
    public State.Bike bike(Integer bikeId) {
        State.Bike b = bikeId == null ? null : state().bikes.get(bikeId);
        if (b == null || !b.owner.equals(requireUser().username)) throw failure("Bike not found");
        return b;
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    public static String randomDigits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(RANDOM.nextInt(10));
        return s.toString();
    }

    public Map<String, Object> ok(Object data) { return ok("Success", data); }

    public Map<String, Object> ok(String message, Object data) {
        return StubServer.map("status", true, "message", message, "data", data);
    }

    public Map<String, Object> fail(String message) {
        return StubServer.map("status", false, "message", message, "data", null);
    }

    /** An exception that answers HTTP 200 with {status:false, message}: throw c.failure("..."). */
    public Failure failure(String message) { return new Failure(200, fail(message)); }
}
