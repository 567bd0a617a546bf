// Part of the backend stand-in: checks the Authorization header, either the signed client scheme
// "LT <clientId>:<ts>:<Base64 HmacSHA256(secret, "<clientId>:<ts>")>" or "Bearer <issued token>".
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Auth {
    static final long MAX_SKEW_SECONDS = 300;

    private Auth() {
    }

    static byte[] hmac(String secret, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the request is signed by this client pair; otherwise answers 401 and returns false. */
    static boolean signed(HttpExchange ex, String clientId, String clientSecret) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String prefix = "LT " + clientId + ":";
        if (header == null || !header.startsWith(prefix) || header.lastIndexOf(':') < prefix.length()) {
            return unauthorized(ex);
        }
        String message = header.substring(3, header.lastIndexOf(':'));
        String sig = header.substring(header.lastIndexOf(':') + 1);
        long ts;
        try {
            ts = Long.parseLong(message.substring(prefix.length() - 3));
        } catch (NumberFormatException e) {
            return unauthorized(ex);
        }
        if (!sig.equals(Base64.getEncoder().encodeToString(hmac(clientSecret, message)))) {
            return unauthorized(ex);
        }
        long now = System.currentTimeMillis() / 1000;
        if (Math.abs(ts - now) > MAX_SKEW_SECONDS) {
            Map<String, Object> body = Http.result(401, "Time difference too large");
            body.put("sysTime", now);
            Http.sendJson(ex, 401, body);
            return false;
        }
        return true;
    }

    /** The user of an issued, unexpired "Bearer" token; otherwise answers 401 and returns null. */
    static State.User bearer(HttpExchange ex, State state) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        State.User user = header != null && header.startsWith("Bearer ") ? state.tokenUser(header.substring(7)) : null;
        if (user == null) {
            unauthorized(ex);
        }
        return user;
    }

    static boolean unauthorized(HttpExchange ex) throws IOException {
        Http.sendJson(ex, 401, Http.result(401, "Unauthorized"));
        return false;
    }
}
