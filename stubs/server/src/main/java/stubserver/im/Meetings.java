// Part of the backend stand-in's XMPP server: the meetings of the channels (instant meet rooms and scheduled meetings), with the
// meet queries the SDK sends, their IM REST form for query_conf_room and set_conf_room_signal, and the meet signals pushed to
// the caller.
package stubserver.im;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer;
import stubserver.xmpp.ServiceRequest;
import stubserver.xmpp.XmppServer;

class Meetings {
    /** The meet status codes the SDK reads from returnCode (sent without errorDescript). */
    private static final int CREATED = 0, EXISTS = 1201, NOT_EXISTS = 1202, WRONG_PASSWORD = 1203;
    private static final int RING_SECONDS = 30;
    private static final List<String> ROOM = List.of("chIDs", "chID", "creator", "endTime", "meetDomain", "meetID", "memberOnly",
            "startTime", "passwordProtected", "ringDuration", "canCreateNew", "customAttr");
    private static final List<String> INFO = List.of("meetID", "chIDs", "userIDs", "creator", "startTime", "endTime", "meetDomain",
            "memberOnly", "canJoinEarly", "canJoinAfter", "canEditBooking", "kickOnEnd");
    private static final List<String> BOOKING = List.of("memberOnly", "canJoinEarly", "canJoinAfter", "canEditBooking",
            "kickOnEnd", "extInfo");

    private StubServer server;
    private final SecureRandom random = new SecureRandom();
    /** meetID: the meeting (its fields as the SDK reads them, with its password and whether it is scheduled). */
    private final Map<String, Map<String, Object>> meets = new LinkedHashMap<>();

    void register(StubServer server) {
        this.server = server;
        XmppServer xmpp = server.xmpp();
        xmpp.query("start_conf_room", this::start);
        xmpp.query("update_conf_room", this::update);
        xmpp.query("dismiss_conf_room", r -> remove(r, false));
        xmpp.query("check_conf_room_password", this::checkPassword);
        xmpp.query("query_conf_room", r -> query(r.body(), false));
        xmpp.query("set_conf_room_signal", r -> signal(r.userID(), r.body()));
        xmpp.query("create_scheduled_meet", this::schedule);
        xmpp.query("update_scheduled_meet", this::reschedule);
        xmpp.query("delete_scheduled_meet", r -> remove(r, true));
        server.rest().register("query_conf_room", (userID, body) -> query(body, true));
        server.rest().register("set_conf_room_signal", (userID, body) -> {
            Map<String, Object> answer = signal(userID, body);
            return Map.of("success", !answer.containsKey("errorDescript"));
        });
    }

    synchronized String password(String meetID) {
        Map<String, Object> m = meets.get(meetID);
        return m == null ? null : (String) m.get("password");
    }

    /** {chID, memberOnly, startTime?, duration?, domain?}: the channel's room, made now unless it has one. */
    private synchronized Object start(ServiceRequest r) {
        String chID = (String) r.body().get("chID");
        if (!member(chID, r.userID())) {
            return XmppServer.error(403, "Not a member of channel " + chID, 0);
        }
        for (Map<String, Object> m : meets.values()) {
            if (!(boolean) m.get("scheduled") && chID.equals(m.get("chID"))) {
                return answer(EXISTS, room(m, false));
            }
        }
        Map<String, Object> m = meet(r, List.of(chID), false);
        m.put("chID", chID);
        m.put("passwordProtected", true);
        m.put("password", String.format("%06d", random.nextInt(1_000_000)));
        m.put("ringDuration", RING_SECONDS);
        m.put("canCreateNew", false);
        m.put("customAttr", 0);
        times(m, r.body());
        return answer(CREATED, room(m, false));
    }

    /** {meetID, memberOnly, startTime?, duration?}: the creator's change of a room. */
    private synchronized Object update(ServiceRequest r) {
        Map<String, Object> m = meets.get((String) r.body().get("meetID"));
        if (m == null || (boolean) m.get("scheduled")) {
            return answer(NOT_EXISTS, Map.of());
        }
        if (!r.userID().equals(m.get("creator"))) {
            return XmppServer.error(403, "Only the creator may change the room", 0);
        }
        m.put("memberOnly", Boolean.TRUE.equals(r.body().get("memberOnly")));
        times(m, r.body());
        return answer(CREATED, room(m, false));
    }

    /** {meetID}: the creator dismisses a room, or deletes a scheduled meeting. */
    private synchronized Object remove(ServiceRequest r, boolean scheduled) {
        Map<String, Object> m = meets.get((String) r.body().get("meetID"));
        if (m == null || (boolean) m.get("scheduled") != scheduled) {
            return XmppServer.error(404, "No such meeting: " + r.body().get("meetID"), 0);
        }
        if (!r.userID().equals(m.get("creator"))) {
            return XmppServer.error(403, "Only the creator may end the meeting", 0);
        }
        meets.remove((String) m.get("meetID"));
        return Map.of();
    }

    /** {meetID, password}: 1201 (the meeting exists and the password is right or none), 1203 (wrong password) or 1202 (none). */
    private synchronized Object checkPassword(ServiceRequest r) {
        Map<String, Object> m = meets.get((String) r.body().get("meetID"));
        if (m == null) {
            return answer(NOT_EXISTS, Map.of("passwordProtected", false));
        }
        Object password = m.get("password");
        boolean right = password == null || password.equals(r.body().get("password"));
        return answer(right ? EXISTS : WRONG_PASSWORD, Map.of("passwordProtected", password != null));
    }

    /**
     * {chID} or {meetID}: the meetings of the channel, or the one meeting: 1201 with them, or 1202. Over REST a room names its
     * channel only by chID (the SDK makes chIDs from it).
     */
    private synchronized Map<String, Object> query(Map<String, Object> body, boolean rest) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> m : meets.values()) {
            if (m.get("meetID").equals(body.get("meetID")) || Users.list(m, "chIDs").contains(body.get("chID"))) {
                Map<String, Object> room = room(m, rest);
                room.putIfAbsent("chID", body.containsKey("chID") ? body.get("chID") : Users.list(m, "chIDs").stream().findFirst().orElse(null));
                found.add(room);
            }
        }
        return answer(found.isEmpty() ? NOT_EXISTS : EXISTS, Map.of("result", found));
    }

    /**
     * {chID, msgType (2502-2506), meetID, callerID, callerNickName, subject}: the user's answer to the caller's invitation,
     * pushed to the caller as a meet signal.
     */
    private synchronized Map<String, Object> signal(String userID, Map<String, Object> body) {
        long msgType = Users.number(body, "msgType");
        if (msgType < 2502 || msgType > 2506) {
            return XmppServer.error(400, "No meet signal: " + msgType, 0);
        }
        if (!meets.containsKey((String) body.get("meetID"))) {
            return XmppServer.error(404, "No such meeting: " + body.get("meetID"), (int) msgType);
        }
        Map<String, Object> content = new LinkedHashMap<>();
        for (String key : List.of("meetID", "callerID", "callerNickName", "subject")) {
            content.put(key, body.get(key));
        }
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("chID", body.get("chID"));
        event.put("msgType", msgType);
        event.put("msgID", UUID.randomUUID().toString());
        event.put("senderID", userID);
        event.put("sendTime", System.currentTimeMillis());
        event.put("msgContent", Users.GSON.toJson(content));
        server.xmpp().push((String) body.get("callerID"), "send_message", event);
        return Map.of();
    }

    /** {chIDs?, userIDs?, memberOnly, startTime, duration, canJoinEarly, ..., extInfo, domain?}: a meeting booked ahead. */
    private synchronized Object schedule(ServiceRequest r) {
        List<String> chIDs = Users.list(r.body(), "chIDs");
        for (String chID : chIDs) {
            if (!member(chID, r.userID())) {
                return XmppServer.error(403, "Not a member of channel " + chID, 0);
            }
        }
        if (chIDs.isEmpty() && Users.list(r.body(), "userIDs").isEmpty()) {
            return XmppServer.error(400, "Nobody is invited", 0);
        }
        Map<String, Object> m = meet(r, chIDs, true);
        book(m, r.body());
        return booking(m);
    }

    /** {meetID, ...as create}: a change of a booking, by its creator or, when it allows editing, by an invitee. */
    private synchronized Object reschedule(ServiceRequest r) {
        Map<String, Object> m = meets.get((String) r.body().get("meetID"));
        if (m == null || !(boolean) m.get("scheduled")) {
            return XmppServer.error(404, "No such meeting: " + r.body().get("meetID"), 0);
        }
        boolean invited = Users.list(m, "userIDs").contains(r.userID())
                || Users.list(m, "chIDs").stream().anyMatch(chID -> member(chID, r.userID()));
        if (!r.userID().equals(m.get("creator")) && !(invited && (boolean) m.get("canEditBooking"))) {
            return XmppServer.error(403, "The meeting may not be changed by " + r.userID(), 0);
        }
        for (String key : List.of("chIDs", "userIDs")) {
            if (r.body().containsKey(key)) {
                m.put(key, Users.list(r.body(), key));
            }
        }
        book(m, r.body());
        return booking(m);
    }

    // ---- helpers

    /** A new meeting of the user's, kept under a new meetID. */
    private Map<String, Object> meet(ServiceRequest r, List<String> chIDs, boolean scheduled) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("meetID", UUID.randomUUID().toString());
        m.put("scheduled", scheduled);
        m.put("chIDs", chIDs);
        m.put("userIDs", Users.list(r.body(), "userIDs"));
        m.put("creator", r.userID());
        m.put("memberOnly", Boolean.TRUE.equals(r.body().get("memberOnly")));
        m.put("meetDomain", r.body().get("domain") instanceof String domain ? List.of(domain) : List.of());
        meets.put((String) m.get("meetID"), m);
        return m;
    }

    /** startTime (given, else as it was, else now) and endTime (startTime + duration, when a duration was ever given). */
    private static void times(Map<String, Object> m, Map<String, Object> body) {
        for (String key : List.of("startTime", "duration")) {
            if (body.get(key) instanceof Number) {
                m.put(key, Users.number(body, key));
            }
        }
        m.putIfAbsent("startTime", System.currentTimeMillis());
        if (m.containsKey("duration")) {
            m.put("endTime", Users.number(m, "startTime") + Users.number(m, "duration"));
        }
    }

    /** The booking's flags and times from a create or update body (absent or null ones stay as they were). */
    private static void book(Map<String, Object> m, Map<String, Object> body) {
        for (String key : BOOKING) {
            if (body.get(key) != null) {
                m.put(key, body.get(key));
            } else {
                m.putIfAbsent(key, key.equals("extInfo") ? "" : false);
            }
        }
        times(m, body);
    }

    private static Map<String, Object> booking(Map<String, Object> m) {
        Map<String, Object> info = new LinkedHashMap<>();
        INFO.forEach(key -> info.put(key, m.get(key)));
        return Map.of("meetInfo", info, "extInfo", m.get("extInfo"));
    }

    /** A meeting as a meet room; over REST without chIDs. */
    private static Map<String, Object> room(Map<String, Object> m, boolean rest) {
        Map<String, Object> room = new LinkedHashMap<>();
        ROOM.stream().filter(m::containsKey).forEach(key -> room.put(key, m.get(key)));
        room.putIfAbsent("passwordProtected", false);
        if (rest) {
            room.remove("chIDs");
        }
        return room;
    }

    private static Map<String, Object> answer(int returnCode, Map<String, Object> fields) {
        Map<String, Object> a = new LinkedHashMap<>(fields);
        a.put("returnCode", returnCode);
        return a;
    }

    private boolean member(String chID, String userID) {
        return server.channels().isMember(chID, userID);
    }
}
