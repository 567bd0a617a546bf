// Part of the backend stand-in: the storage API (links for upload, download and delete) and the
// object store behind the links (/objects/<owner_domain>/<owner_id>/<remote_path>/<file_name>).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StorageRoutes implements StubServer.Area {
    private static final String OBJECTS = "/objects/";
    private StubServer server;
    private State state;

    @Override
    public void register(StubServer server) {
        this.server = server;
        state = server.state();
        server.route("/storage/link/upload", ex -> links(ex, Set.of(1, 3)));
        server.route("/storage/link/download", ex -> links(ex, Set.of(2, 4)));
        server.route("/storage/link/delete", this::deleteLink);
        server.route(OBJECTS, this::object);
    }

    /**
     * The caller: a Bearer token this server issued, or the sTune-pair signature with the user named
     * by the Phone header; the client_id header must be the sTune client ID. Null once answered.
     */
    private State.User caller(HttpExchange ex) throws Exception {
        State.Data d = state.data();
        if (!d.sTuneClientID.equals(ex.getRequestHeaders().getFirst("client_id"))) {
            Auth.unauthorized(ex);
            return null;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("LT ")) {
            return Auth.bearer(ex, state);
        }
        if (!Auth.signed(ex, d.sTuneClientID, d.sTuneClientSecret)) {
            return null;
        }
        State.User user = state.userByPhone(ex.getRequestHeaders().getFirst("Phone"));
        if (user == null) {
            Auth.unauthorized(ex);
        }
        return user;
    }

    /** Batch: {"data":[action...]} gives {"data":[{"id","link"}...]} in order; a bad action gets "". */
    private void links(HttpExchange ex, Set<Integer> types) throws Exception {
        if (!Http.post(ex) || caller(ex) == null) {
            return;
        }
        JsonObject body = Http.json(ex);
        JsonElement data = body == null ? null : body.get("data");
        if (data == null || !data.isJsonArray()) {
            Http.sendJson(ex, 400, Http.result(400, "Missing data"));
            return;
        }
        List<Object> results = new ArrayList<>();
        for (JsonElement action : data.getAsJsonArray()) {
            JsonObject a = action.isJsonObject() ? action.getAsJsonObject() : null;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", Http.string(a, "id"));
            r.put("link", link(a, types));
            results.add(r);
        }
        Http.sendJson(ex, 200, Map.of("data", results));
    }

    /** Single delete action (type 5): the link as plain text. */
    private void deleteLink(HttpExchange ex) throws Exception {
        if (!Http.post(ex) || caller(ex) == null) {
            return;
        }
        String link = link(Http.json(ex), Set.of(5));
        if (link.isEmpty()) {
            Http.sendText(ex, 400, "Bad action");
        } else {
            Http.sendText(ex, 200, link);
        }
    }

    /** The object URL of an action, in canonical form (unreserved characters kept, the rest %XX); "" when unusable. */
    private String link(JsonObject action, Set<Integer> types) {
        String type = Http.string(action, "action_type");
        String domain = Http.string(action, "owner_domain");
        String owner = Http.string(action, "owner_id");
        String file = Http.string(action, "file_name");
        if (type == null || !type.matches("\\d+") || !types.contains(Integer.parseInt(type))
                || isEmpty(domain) || isEmpty(owner) || isEmpty(file)) {
            return "";
        }
        StringBuilder url = new StringBuilder(server.httpUrl()).append(OBJECTS)
                .append(encode(domain)).append('/').append(encode(owner)).append('/');
        String remote = Http.string(action, "remote_path");
        for (String segment : remote == null ? new String[0] : remote.split("/")) {
            if (!segment.isEmpty()) {
                url.append(encode(segment)).append('/');
            }
        }
        return url.append(encode(file)).toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String encode(String segment) {
        StringBuilder sb = new StringBuilder();
        for (byte b : segment.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c < 128 && (Character.isLetterOrDigit(c) || "-._~".indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    /** PUT stores the body (with its content type), GET returns it, DELETE removes it. */
    private void object(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        State.StoredObject stored = state.objects().get(path);
        switch (ex.getRequestMethod()) {
            case "PUT":
                state.putObject(path, Http.body(ex), ex.getRequestHeaders().getFirst("Content-Type"));
                Http.send(ex, 200, null, new byte[0]);
                break;
            case "GET":
                if (stored == null) {
                    Http.sendText(ex, 404, "Not found");
                } else {
                    Http.send(ex, 200, stored.contentType == null ? "application/octet-stream" : stored.contentType, stored.data, state.chunkedObjects());
                }
                break;
            case "DELETE":
                if (state.objects().remove(path) == null) {
                    Http.sendText(ex, 404, "Not found");
                } else {
                    Http.send(ex, 200, null, new byte[0]);
                }
                break;
            default:
                Http.sendText(ex, 405, "Method not allowed");
        }
    }
}
