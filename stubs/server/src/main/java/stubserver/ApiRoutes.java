// Part of the backend stand-in: the API server's user calls (/wlogin, user status, push key).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

class ApiRoutes implements StubServer.Area {
    private State state;

    @Override
    public void register(StubServer server) {
        state = server.state();
        server.route("/wlogin", this::wlogin);
        server.route("/contacts/v2/getUserStatus", this::userStatus);
        server.route("/updateKey", this::updateKey);
    }

    /** A call to the API server: its caller and JSON body. */
    record Call(State.User user, JsonObject body) {
    }

    /** The caller named by the body's userID and uuid, after the API-pair check; null once answered. */
    static Call call(State state, HttpExchange ex) throws Exception {
        State.Data d = state.data();
        if (!Http.post(ex) || !Auth.signed(ex, d.clientID, d.clientSecret)) {
            return null;
        }
        JsonObject body = Http.json(ex);
        State.User user = state.user(Http.string(body, "userID"), Http.string(body, "uuid"));
        if (user == null) {
            Http.sendJson(ex, 200, Http.result(1001, "Unknown user"));
            return null;
        }
        return new Call(user, body);
    }

    private void wlogin(HttpExchange ex) throws Exception {
        Call call = call(state, ex);
        if (call == null) {
            return;
        }
        Map<String, Object> res = Http.result(0, "OK");
        res.putAll(record(call.user));
        List<Object> binds = new ArrayList<>();
        for (String id : call.user.binds) {
            binds.add(record(state.user(id)));
        }
        res.put("binds", binds);
        Http.sendJson(ex, 200, res);
    }

    private static Map<String, Object> record(State.User u) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userID", u.userID);
        r.put("uuid", u.uuid);
        r.put("semiUID", u.semiUID);
        r.put("phoneNumber", u.phoneNumber);
        r.put("email", u.email);
        r.put("accountSrc", u.accountSrc);
        r.put("deviceID", u.deviceID);
        r.put("sipServer", u.sipServer);
        r.put("sipAccount", u.sipAccount);
        r.put("sipPassword", u.sipPassword == null ? "" : u.sipPassword);
        r.put("xmppServer", u.xmppServer);
        r.put("xmppApiServer", u.xmppApiServer);
        r.put("storageApiServer", u.storageApiServer);
        r.put("storageEndpoint", u.storageEndpoint);
        r.put("videoServers", u.videoServers);
        r.put("joinedCompanies", List.of(Map.of("corpID", u.corpID)));
        r.put("userType", u.userType);
        return r;
    }

    private void userStatus(HttpExchange ex) throws Exception {
        Call call = call(state, ex);
        if (call == null) {
            return;
        }
        JsonElement subject = call.body.get("subject");
        if (subject == null || !subject.isJsonObject()) {
            Http.sendJson(ex, 200, Http.result(1002, "Missing subject"));
            return;
        }
        Set<State.User> found = new LinkedHashSet<>();
        match(subject.getAsJsonObject(), "userIDs", u -> u.userID, found);
        match(subject.getAsJsonObject(), "phones", u -> u.phoneNumber, found);
        match(subject.getAsJsonObject(), "emails", u -> u.email, found);
        match(subject.getAsJsonObject(), "semiUIDs", u -> u.semiUID, found);
        State.Data d = state.data();
        List<Object> statuses = new ArrayList<>();
        for (State.User u : found) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("userID", u.userID);
            s.put("phone", u.phoneNumber);
            s.put("semiUID", u.semiUID);
            s.put("email", u.email);
            s.put("corpID", u.corpID);
            s.put("userType", u.userType);
            s.put("brandID", d.brandID);
            s.put("imDomain", d.xmppDomain);
            s.put("notifyDomain", d.xmppDomain);
            s.put("storageDomain", "127.0.0.1");
            s.put("voiceDomain", d.sipDomain);
            s.put("loginTime", 0);
            s.put("phoneVerifie", true);
            statuses.add(s);
        }
        Map<String, Object> res = Http.result(0, "OK");
        res.put("userStatuses", statuses);
        Http.sendJson(ex, 200, res);
    }

    private void match(JsonObject subject, String list, Function<State.User, String> field, Set<State.User> found) {
        JsonElement values = subject.get(list);
        if (values == null || !values.isJsonArray()) {
            return;
        }
        for (JsonElement value : values.getAsJsonArray()) {
            for (State.User u : state.users()) {
                if (!value.isJsonNull() && value.getAsString().equals(field.apply(u))) {
                    found.add(u);
                }
            }
        }
    }

    private void updateKey(HttpExchange ex) throws Exception {
        Call call = call(state, ex);
        if (call == null) {
            return;
        }
        String key = Http.string(call.body, "key");
        if (key == null || key.isEmpty()) {
            Http.sendJson(ex, 200, Http.result(1003, "Missing key"));
            return;
        }
        JsonElement cleanOld = call.body.get("cleanOld");
        state.addPushKey(call.user.userID, key, cleanOld != null && cleanOld.isJsonPrimitive() && cleanOld.getAsBoolean());
        Http.sendJson(ex, 200, Http.result(0, "OK"));
    }
}
