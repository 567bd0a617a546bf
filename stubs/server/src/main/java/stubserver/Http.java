// Part of the backend stand-in: small helpers to read and answer HTTP exchanges.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Http {
    static final Gson GSON = new Gson();

    private Http() {
    }

    static Map<String, Object> result(int code, String msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("returnCode", code);
        map.put("returnMsg", msg);
        return map;
    }

    static byte[] body(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    /** The request body as a JSON object, or null when it is not one. */
    static JsonObject json(HttpExchange ex) throws IOException {
        try {
            JsonElement element = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String string(JsonObject obj, String name) {
        JsonElement e = obj == null ? null : obj.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** True for POST; otherwise answers 405 and returns false. */
    static boolean post(HttpExchange ex) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) {
            return true;
        }
        send(ex, 405, "application/json", GSON.toJson(result(405, "Method not allowed")).getBytes(StandardCharsets.UTF_8));
        return false;
    }

    static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the bytes with a Content-Length. */
    static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        send(ex, status, contentType, bytes, false);
    }

    /** Sends the bytes with a Content-Length, or in chunks without one. */
    static void send(HttpExchange ex, int status, String contentType, byte[] bytes, boolean chunked) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, chunked ? 0 : bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
