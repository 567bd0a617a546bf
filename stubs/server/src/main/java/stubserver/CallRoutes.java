// Part of the backend stand-in: the call web API (block lists, group calls, SIP passwords, call
// records, call quality) and the device media-config files under /device-info/.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallRoutes implements StubServer.Area {
    private static final String GROUP_CALL = "/OPM/call/group/";
    private static final String DEVICE_INFO = "/device-info";
    /** The one app channel for group calls, also the one of an empty or missing appChID. */
    public static final String DEFAULT_CHANNEL = "APPLLL";
    public static final int MAX_INVITEES = 10;

    /**
     * One call the server places for a group call: the push it sends the receiver, then the INVITE
     * to sipUri that names callID (in the header the SDK reads).
     */
    public static final class Invite {
        public final String receiver, sipUri, callID, push;

        Invite(String receiver, String sipUri, String callID, String push) {
            this.receiver = receiver;
            this.sipUri = sipUri;
            this.callID = callID;
            this.push = push;
        }
    }

    private record GroupCall(String admin, String isrCode, List<State.User> members, List<Invite> invites) {
    }

    private State state;
    private final Map<String, Integer> balances = new ConcurrentHashMap<>();
    private final Map<String, GroupCall> groupCalls = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> blocked = new ConcurrentHashMap<>();
    private final Map<String, String> nextPasswords = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> records = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> qualityLogs = new CopyOnWriteArrayList<>();
    private final Map<String, List<Map<String, Object>>> indexRows = new ConcurrentHashMap<>();
    private final Map<String, byte[]> configFiles = new ConcurrentHashMap<>();
    private volatile String indexKey;

    @Override
    public void register(StubServer server) {
        state = server.state();
        server.route("/OPM/setCallPermission", ex -> permission(ex, true));
        server.route("/OPM/deleteCallPermission", ex -> permission(ex, false));
        server.route("/OPM/getCallPermission", this::permissions);
        server.route(GROUP_CALL, this::groupCall);
        server.route("/status/getSipPasswd", this::sipPassword);
        server.route("/status/queryCDR", this::queryRecords);
        server.route("/feedback/setClientVoipQualityLog", this::quality);
        server.route(DEVICE_INFO + "/", this::deviceInfo);
    }

    // ---- state for tests ----

    /** The user's call credit; a user without credit cannot start a group call (100 unless set). */
    public void setBalance(String userID, int credit) {
        balances.put(userID, credit);
    }

    /** The calls placed so far for a group call, in order (its admin's first). */
    public List<Invite> invites(String groupCallID) {
        GroupCall call = groupCallID == null ? null : groupCalls.get(groupCallID);
        return call == null ? List.of() : List.copyOf(call.invites);
    }

    /** The ISR code that the admin gave when starting the group call. */
    public String isrCode(String groupCallID) {
        return groupCalls.get(groupCallID).isrCode;
    }

    /** The SIP password that the user's next status/getSipPasswd issues. */
    public String nextSipPassword(String userID) {
        return nextPasswords.computeIfAbsent(userID, id -> "sip-" + UUID.randomUUID());
    }

    /** A call that took place: a record for each party this server knows; sent at the end time. */
    public void addRecord(String callID, String caller, String callee, long startMillis, long endMillis) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("command", "CDR");
        content.put("callID", callID);
        content.put("callStartTime", startMillis);
        content.put("callEndTime", endMillis);
        content.put("billingSecond", (endMillis - startMillis) / 1000);
        content.put("usedCredit", 0);
        content.put("brandID", state.data().brandID);
        content.put("caller", party(caller, content, "callerInfo"));
        content.put("callee", party(callee, content, "calleeInfo"));
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("msgType", 2003);
        record.put("transID", callID);
        record.put("senderID", "cdr");
        record.put("msgContent", Http.GSON.toJson(content));
        record.put("sendTime", endMillis);
        record.put("msgID", UUID.randomUUID().toString());
        for (String party : List.of(caller, callee)) {
            if (state.user(party) != null) {
                records.computeIfAbsent(party, id -> new CopyOnWriteArrayList<>()).add(record);
            }
        }
    }

    /** The userID's phone number (or the party as given), with its info block in content. */
    private String party(String party, Map<String, Object> content, String info) {
        State.User user = state.user(party);
        content.put(info, user == null ? Map.of("phoneNo", party) : Map.of("userID", user.userID, "phoneNo", user.phoneNumber));
        return user == null ? party : user.phoneNumber;
    }

    /** Every call-quality report received, as sent. */
    public List<Map<String, Object>> qualityLogs() {
        return List.copyOf(qualityLogs);
    }

    /** The top-level key of the index files, as the SDK names it. */
    public void setDeviceIndexKey(String key) {
        indexKey = key;
    }

    /**
     * Publishes a media config (keys B01...) for devices of brand (null: the generic index) whose
     * Build.DEVICE is model and Android release is release ("*": any).
     */
    public void publishDeviceConfig(String brand, String model, String release, Map<String, Object> values) {
        String dir = brand == null ? "/android/" : "/android/" + brand + "/";
        long updateTime = System.currentTimeMillis();
        String path = dir + "config-" + configFiles.size() + ".json";
        Map<String, Object> config = new LinkedHashMap<>(values);
        config.put("A05", updateTime);
        configFiles.put(path, Http.GSON.toJson(config).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("A01", model);
        row.put("A02", release);
        row.put("A03", "*");
        row.put("A04", "*");
        row.put("A05", updateTime);
        row.put("A06", path);
        indexRows.computeIfAbsent(dir + "index.idx", p -> new CopyOnWriteArrayList<>()).add(row);
    }

    // ---- routes ----

    private static List<String> strings(JsonObject obj, String name) {
        JsonElement e = obj == null ? null : obj.get(name);
        List<String> values = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement value : e.getAsJsonArray()) {
                if (value.isJsonPrimitive()) {
                    values.add(value.getAsString());
                }
            }
        }
        return values;
    }

    private Set<String> blockList(ApiRoutes.Call r) {
        String owner = Http.string(r.body(), "user");
        return blocked.computeIfAbsent(owner == null ? r.user().userID : owner, id -> new LinkedHashSet<>());
    }

    private void permission(HttpExchange ex, boolean block) throws Exception {
        ApiRoutes.Call r = ApiRoutes.call(state, ex);
        if (r == null) {
            return;
        }
        JsonElement prefix = r.body().get("prefix");
        List<String> ids = strings(prefix != null && prefix.isJsonObject() ? prefix.getAsJsonObject() : null, "userIDs");
        if (ids.isEmpty()) {
            Http.sendJson(ex, 200, Http.result(1002, "Missing userIDs"));
            return;
        }
        Set<String> list = blockList(r);
        synchronized (list) {
            if (block) {
                list.addAll(ids);
            } else {
                ids.forEach(list::remove);
            }
        }
        Http.sendJson(ex, 200, Http.result(0, "OK"));
    }

    private void permissions(HttpExchange ex) throws Exception {
        ApiRoutes.Call r = ApiRoutes.call(state, ex);
        if (r == null) {
            return;
        }
        Set<String> list = blockList(r);
        Map<String, Object> res = Http.result(0, "OK");
        synchronized (list) {
            res.put("result", Map.of("userIDs", List.copyOf(list)));
        }
        Http.sendJson(ex, 200, res);
    }

    /**
     * A new groupCallID creates the group call and calls the admin and the members; a known one is
     * a re-invite by its admin or a member, which calls the members again.
     */
    private void groupCall(HttpExchange ex) throws Exception {
        ApiRoutes.Call r = ApiRoutes.call(state, ex);
        if (r == null) {
            return;
        }
        String id = ex.getRequestURI().getPath().substring(GROUP_CALL.length());
        GroupCall call = groupCalls.get(id);
        if (call == null) {
            String channel = Http.string(r.body(), "appChID");
            List<String> members = strings(r.body(), "members");
            if (members.isEmpty()) {
                Http.sendJson(ex, 200, Http.result(1002, "Missing members"));
                return;
            }
            if (channel != null && !channel.isEmpty() && !DEFAULT_CHANNEL.equals(channel)) {
                Http.sendJson(ex, 200, Http.result(716, "No channel"));
                return;
            }
            if (balances.getOrDefault(r.user().userID, 100) <= 0) {
                Http.sendJson(ex, 200, Http.result(717, "Insufficient balance"));
                return;
            }
            if (members.size() > MAX_INVITEES) {
                Http.sendJson(ex, 200, Http.result(718, "Too many invitees"));
                return;
            }
            boolean byPhone = "4".equals(Http.string(r.body(), "accType"));
            List<State.User> known = new ArrayList<>();
            for (String member : members) {
                State.User user = byPhone ? state.userByPhone(member) : state.user(member);
                if (user != null) {
                    known.add(user);
                }
            }
            call = new GroupCall(r.user().userID, Http.string(r.body(), "ISRCode"), known, new CopyOnWriteArrayList<>());
            groupCalls.put(id, call);
            invite(id, call, r.user());
        } else if (!call.admin.equals(r.user().userID) && call.members.stream().noneMatch(m -> m.userID.equals(r.user().userID))) {
            Http.sendJson(ex, 200, Http.result(1004, "Not in this group call"));
            return;
        }
        for (State.User member : call.members) {
            invite(id, call, member);
        }
        Map<String, Object> res = Http.result(0, "OK");
        res.put("status", "OK");
        res.put("UNIQ_ID", id);
        Http.sendJson(ex, 200, res);
    }

    /** Prepares the call of one receiver: a new callID, and the incoming-call push (type 95). */
    private void invite(String groupCallID, GroupCall call, State.User receiver) {
        String callID = UUID.randomUUID().toString();
        State.User admin = state.user(call.admin);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("callID", callID);
        content.put("sipserver", receiver.sipServer);
        content.put("groupcallID", groupCallID);
        content.put("callerInfo", Map.of("userID", admin.userID, "phoneNo", admin.phoneNumber, "semiUID", admin.semiUID));
        content.put("calleeInfo", Map.of("userID", receiver.userID, "phoneNo", receiver.phoneNumber));
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("receiver", receiver.userID);
        push.put("type", 95);
        push.put("transID", callID);
        push.put("sendTime", System.currentTimeMillis());
        push.put("content", Http.GSON.toJson(content));
        call.invites.add(new Invite(receiver.userID, "sip:" + receiver.sipAccount + "@" + receiver.sipServer, callID, Http.GSON.toJson(push)));
    }

    /** A new SIP password for the caller's device: from then on the one its account has. */
    private void sipPassword(HttpExchange ex) throws Exception {
        ApiRoutes.Call r = ApiRoutes.call(state, ex);
        if (r == null) {
            return;
        }
        String password = nextPasswords.remove(r.user().userID);
        r.user().sipPassword = password == null ? "sip-" + UUID.randomUUID() : password;
        Map<String, Object> res = Http.result(0, "OK");
        res.put("sipPassword", r.user().sipPassword);
        res.put("deviceID", r.user().deviceID);
        Http.sendJson(ex, 200, res);
    }

    /** The caller's records sent after markTS, oldest first, at most afterN of them (all if afterN <= 0). */
    private void queryRecords(HttpExchange ex) throws Exception {
        ApiRoutes.Call r = ApiRoutes.call(state, ex);
        if (r == null) {
            return;
        }
        JsonElement mark = r.body().get("markTS");
        long markTS = mark != null && mark.isJsonPrimitive() ? mark.getAsLong() : 0;
        JsonElement after = r.body().get("afterN");
        int afterN = after != null && after.isJsonPrimitive() ? after.getAsInt() : 0;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> record : records.getOrDefault(r.user().userID, List.of())) {
            if ((Long) record.get("sendTime") > markTS && (afterN <= 0 || found.size() < afterN)) {
                found.add(record);
            }
        }
        Map<String, Object> res = Http.result(0, "OK");
        res.put("chID", "cdr-" + r.user().userID);
        res.put("markTS", found.isEmpty() ? markTS : found.get(found.size() - 1).get("sendTime"));
        res.put("count", found.size());
        res.put("messages", found);
        Http.sendJson(ex, 200, res);
    }

    @SuppressWarnings("unchecked")
    private void quality(HttpExchange ex) throws Exception {
        ApiRoutes.Call r = ApiRoutes.call(state, ex);
        if (r == null) {
            return;
        }
        qualityLogs.add(Http.GSON.fromJson(r.body(), Map.class));
        Map<String, Object> res = Http.result(0, "OK");
        res.put("status", "OK");
        res.put("UNIQ_ID", UUID.randomUUID().toString());
        Http.sendJson(ex, 200, res);
    }

    /** GET of an index (built from the published rows) or of a published config file. */
    private void deviceInfo(HttpExchange ex) throws Exception {
        if (!"GET".equals(ex.getRequestMethod())) {
            Http.sendJson(ex, 405, Http.result(405, "Method not allowed"));
            return;
        }
        String path = ex.getRequestURI().getPath().substring(DEVICE_INFO.length());
        List<Map<String, Object>> rows = indexRows.get(path);
        byte[] file = configFiles.get(path);
        if (rows != null && indexKey != null) {
            Http.sendJson(ex, 200, Map.of(indexKey, rows));
        } else if (file != null) {
            Http.send(ex, 200, "application/json", file);
        } else {
            Http.sendJson(ex, 404, Http.result(404, "Not found"));
        }
    }
}
