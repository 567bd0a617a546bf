// Part of the backend stand-in's XMPP server: the IM users' profiles and devices, the plus menus, the server capability and the
// meetings (Meetings), with the commands and queries that the SDK sends for them.
package stubserver.im;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.State;
import stubserver.StubServer;
import stubserver.xmpp.ServiceRequest;
import stubserver.xmpp.XmppServer;

public class Users implements StubServer.Area {
    static final Gson GSON = new Gson();
    /** The server's capability bit mask: bit 1 = message attributes. */
    private static final int CAPABILITY = 1;
    private static final List<String> MENUS = List.of("menu-meet", "menu-vote", "menu-location");
    private static final List<String> DEVICE_FIELDS = List.of("muteAll", "muteTo", "soundType", "soundID", "hidingSender", "hidingContent");

    private StubServer server;
    /** userID: the profile fields the user set (nickname, profileID). */
    private final Map<String, Map<String, Object>> profiles = new ConcurrentHashMap<>();
    /** userID + "/" + deviceID: the device's settings (push key and os, mute, sound, preview). */
    private final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>();
    private final Set<String> revoked = ConcurrentHashMap.newKeySet();
    private final Meetings meetings = new Meetings();

    @Override
    public void register(StubServer server) {
        this.server = server;
        XmppServer xmpp = server.xmpp();
        xmpp.command("set_user_profile", this::setProfile);
        xmpp.query("query_user_profile", this::queryProfiles);
        xmpp.query("queryUserID", r -> Map.of("result", lookUp(r, "phoneNumbers", true)));
        xmpp.query("queryPhoneNumberByUserID", r -> Map.of("result", lookUp(r, "userIDs", false)));
        xmpp.query("get_device_notify", r -> Map.of("notifyData", device(r.userID(), (String) r.body().get("deviceID"))));
        for (String name : List.of("set_device_push_token", "set_device_mute", "set_device_notify_sound", "set_device_notify_preview")) {
            xmpp.query(name, this::setDevice);
        }
        xmpp.query("query_plus_menu_list", r -> Map.of("menuInfos",
                MENUS.stream().limit(Math.max(0, number(r.body(), "counts"))).map(Users::menu).toList()));
        xmpp.query("download_plus_menu", r -> MENUS.contains(r.body().get("plusMenuID"))
                ? Map.of("menuInfo", menu((String) r.body().get("plusMenuID")))
                : XmppServer.error(404, "No such plus menu: " + r.body().get("plusMenuID"), 0));
        xmpp.query("revoke_user_account", this::revoke);
        xmpp.query("query_capability", r -> Map.of("capability", CAPABILITY));
        meetings.register(server);
    }

    /** The user's profile as query_user_profile gives it; null for an unknown user. */
    public Map<String, Object> profile(String userID) {
        State.User user = server.state().user(userID);
        if (user == null) {
            return null;
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("userID", userID);
        p.put("phoneNumber", user.phoneNumber);
        p.put("nickname", userID);
        p.putAll(profiles.getOrDefault(userID, Map.of()));
        return p;
    }

    /** The settings of the user's device (as get_device_notify gives them, with the push key and os). */
    public Map<String, Object> device(String userID, String deviceID) {
        return new LinkedHashMap<>(devices.computeIfAbsent(userID + "/" + deviceID, k -> defaults(deviceID)));
    }

    public boolean isRevoked(String userID) {
        return revoked.contains(userID);
    }

    /** The meet room's password (given to its guests out of band); null for an unknown meeting. */
    public String meetPassword(String meetID) {
        return meetings.password(meetID);
    }

    // ---- profiles

    /** {nickname} or {profileID} ("" clears it): answered as a profile change, and told to the other users. */
    private Object setProfile(ServiceRequest r) {
        Map<String, Object> changed = new LinkedHashMap<>();
        for (String field : List.of("nickname", "profileID")) {
            if (r.body().get(field) instanceof String value) {
                changed.put(field, value);
            }
        }
        if (changed.isEmpty()) {
            return XmppServer.error(400, "Nothing to change", 1012);
        }
        profiles.computeIfAbsent(r.userID(), k -> new ConcurrentHashMap<>()).putAll(changed);
        changed.put("userID", r.userID());
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("msgType", 1016);
        event.put("senderID", r.userID());
        event.put("sendTime", System.currentTimeMillis());
        event.put("msgContent", GSON.toJson(changed));
        for (State.User other : server.state().users()) {
            if (!other.userID.equals(r.userID())) {
                server.xmpp().push(other.userID, "notify_user_profile", event);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>(event);
        answer.put("msgType", 1012);
        answer.put("transID", r.id());
        answer.put("returnCode", 0);
        return answer;
    }

    /** {userIDs?, phoneNumbers?, brandID}: the profiles of the users named either way (none for another brand). */
    private Object queryProfiles(ServiceRequest r) {
        Map<String, Map<String, Object>> found = new LinkedHashMap<>();
        if (brand(r)) {
            for (State.User user : server.state().users()) {
                if (list(r.body(), "userIDs").contains(user.userID) || list(r.body(), "phoneNumbers").contains(user.phoneNumber)) {
                    found.put(user.userID, profile(user.userID));
                }
            }
        }
        return Map.of("users", new ArrayList<>(found.values()));
    }

    /** Each known value asked for mapped to what it looks up to: phone number to userID, or userID to phone number. */
    private Map<String, String> lookUp(ServiceRequest r, String key, boolean byPhone) {
        Map<String, String> result = new LinkedHashMap<>();
        if (byPhone && !brand(r)) {
            return result;
        }
        for (String value : list(r.body(), key)) {
            State.User user = byPhone ? server.state().userByPhone(value) : server.state().user(value);
            if (user != null) {
                result.put(value, byPhone ? user.userID : user.phoneNumber);
            }
        }
        return result;
    }

    private boolean brand(ServiceRequest r) {
        return server.state().data().brandID.equals(r.body().get("brandID"));
    }

    // ---- devices

    /** {deviceID, ...}: the request's settings (push token: its key as pushKey) kept for the user's device. */
    private Object setDevice(ServiceRequest r) {
        Object deviceID = r.body().get("deviceID");
        if (!(deviceID instanceof String)) {
            return XmppServer.error(400, "No deviceID", 0);
        }
        Map<String, Object> device = devices.computeIfAbsent(r.userID() + "/" + deviceID, k -> defaults((String) deviceID));
        r.body().forEach((key, value) -> {
            if (value != null && (DEVICE_FIELDS.contains(key) || key.equals("os"))) {
                device.put(key, value);
            } else if (key.equals("key") && value != null) {
                device.put("pushKey", value);
            }
        });
        return Map.of();
    }

    private static Map<String, Object> defaults(String deviceID) {
        return new ConcurrentHashMap<>(Map.of("deviceID", deviceID, "muteAll", false, "soundType", 0,
                "hidingSender", false, "hidingContent", false));
    }

    // ---- menus and accounts

    private static Map<String, Object> menu(String plusMenuID) {
        return Map.of("plusMenuID", plusMenuID);
    }

    /**
     * {userIDs, revoke, kickSession}: for the user itself or the users bound to it, revoke marks the account revoked and
     * kickSession ends its sessions.
     */
    private Object revoke(ServiceRequest r) {
        List<String> userIDs = list(r.body(), "userIDs");
        State.User caller = server.state().user(r.userID());
        for (String userID : userIDs) {
            if (!userID.equals(r.userID()) && !caller.binds.contains(userID)) {
                return XmppServer.error(403, "Not an account of " + r.userID() + ": " + userID, 0);
            }
        }
        for (String userID : userIDs) {
            if (Boolean.TRUE.equals(r.body().get("revoke"))) {
                revoked.add(userID);
            }
            if (Boolean.TRUE.equals(r.body().get("kickSession"))) {
                server.xmpp().sessions(userID).forEach(s -> s.close());
            }
        }
        return Map.of();
    }

    // ---- helpers

    @SuppressWarnings("unchecked")
    static List<String> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Collection ? new ArrayList<>((Collection<String>) value) : new ArrayList<>();
    }

    /** A whole number of the body (a Long over XMPP, a Double over REST), 0 when absent. */
    static long number(Map<String, Object> map, String key) {
        return map.get(key) instanceof Number n ? n.longValue() : 0;
    }
}
