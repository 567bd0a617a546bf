// Part of the backend stand-in's XMPP server: the IM channels: channels, members, roles, preferences, profiles and read times, with the
// channel commands and queries that the SDK sends to service@<domain>. Each change is answered as the SDK parses it and pushed to
// the channel's other members.
package stubserver.im;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import stubserver.StubServer;
import stubserver.xmpp.ServiceRequest;
import stubserver.xmpp.XmppServer;

public class Channels implements StubServer.Area {
    /** Member roles, as the SDK's LTChannelRole codes them. */
    public static final int OUTCAST = 1, INVITED = 2, PARTICIPANT = 4, MODERATOR = 8, ADMIN = 16;
    private static final int CREATE = 1017, DISMISS = 1002, LEAVE = 1003, INVITE = 1004, JOIN = 1005, KICK = 1006, ROLE = 1010,
            ROLES = 1018, PREFERENCE = 1011, PROFILE = 1015;
    /** The profile fields that set_channel_profile changes. */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create();
    private static final List<String> PROFILE_FIELDS = List.of("subject", "chExtProperties", "customAttr", "ranking", "profileImageID");

    /** A channel; chType is the SDK's LTChannelType code ("single", "group", "enterprise", "fan_single", "system_to_user", "self"). */
    public static final class Channel {
        public final String chID;
        public String chType;
        public String subject;
        public String corpID;
        public String chExtProperties;
        public String profileImageID = "";
        public long customAttr;
        public long ranking;
        public boolean canJoin;
        public String createUserID;
        public String updateUserID;
        public long createTime;
        public long updateTime;
        /** The members (and the invited) by userID, in joining order. */
        public final Map<String, Member> members = new LinkedHashMap<>();

        Channel(String chID) {
            this.chID = chID;
        }
    }

    /** A member of a channel, with their own preferences for it. */
    public static final class Member {
        public final String userID;
        public int roleID = PARTICIPANT;
        public String chNickname;
        public String chProfileID;
        public String ringToneID;
        public boolean isMute;
        public String inviteUserID;
        public long joinTime;

        Member(String userID) {
            this.userID = userID;
        }
    }

    private StubServer server;
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private long lastTime;

    @Override
    public void register(StubServer server) {
        this.server = server;
        XmppServer xmpp = server.xmpp();
        xmpp.command("create_channel", this::createChannel);
        xmpp.command("dismiss_channel", this::dismiss);
        xmpp.command("leave_channel", this::leave);
        xmpp.command("invite_member", this::invite);
        xmpp.command("kick_member", this::kick);
        xmpp.command("answer_invitation", this::join);
        xmpp.command("modify_role", this::modifyRole);
        xmpp.command("set_channel_pref", this::setPreference);
        xmpp.command("set_channel_profile", this::setProfile);
        xmpp.query("set_channel_properties_v2", this::setProperties);
        ChannelQueries queries = new ChannelQueries(server, this);
        xmpp.query("listChannels", queries::list);
        xmpp.query("listCorpChannels", queries::corpList);
        xmpp.query("queryChannelReadInfo", queries::readInfo);
        xmpp.query("listChannelsReadTime", queries::readTimes);
        xmpp.query("get_user_unread_channels", queries::unread);
        xmpp.query("listChannelMembers", queries::members);
    }

    // ---- the API of the other areas and the tests

    /** The channel (its live state: read it while holding this object's lock), or null. */
    public synchronized Channel channel(String chID) {
        return channels.get(chID);
    }

    /** Whether the user is a member of the channel (the invited who have not joined are not). */
    public synchronized boolean isMember(String chID, String userID) {
        Channel ch = chID == null ? null : channels.get(chID);
        Member m = ch == null ? null : ch.members.get(userID);
        return m != null && m.roleID != INVITED && m.roleID != OUTCAST;
    }

    /** The channel's members' userIDs (none for an unknown channel). */
    public synchronized List<String> members(String chID) {
        List<String> ids = new ArrayList<>();
        Channel ch = chID == null ? null : channels.get(chID);
        if (ch != null) {
            ch.members.keySet().stream().filter(u -> isMember(chID, u)).forEach(ids::add);
        }
        return ids;
    }

    /**
     * Creates a channel as the server does (no one is told), the creator its admin and the others participants; an existing
     * channel of that ID is given as it is.
     */
    public synchronized Channel create(String chID, String chType, String creator, Collection<String> memberIDs) {
        Channel ch = channels.get(chID);
        if (ch == null) {
            ch = new Channel(chID);
            ch.chType = chType;
            ch.createUserID = creator;
            ch.createTime = now();
            touch(ch, creator);
            for (String userID : memberIDs) {
                add(ch, userID, creator);
            }
            add(ch, creator, creator).roleID = ADMIN;
            channels.put(chID, ch);
        }
        return ch;
    }

    /** The user's channels, the invited ones too, in creation order. */
    synchronized List<Channel> channelsOf(String userID) {
        List<Channel> list = new ArrayList<>();
        channels.values().stream().filter(c -> c.members.containsKey(userID)).forEach(list::add);
        return list;
    }

    /** Every channel, in creation order. */
    synchronized List<Channel> all() {
        return new ArrayList<>(channels.values());
    }

    // ---- the commands

    /** {chID, chType, subject?, corpID?, canJoin, userObjects:[{userID, chNickname?, chProfileID?, roleID?}]}, the creator among them. */
    private synchronized Object createChannel(ServiceRequest r) {
        Map<String, Object> b = r.body();
        String chID = (String) b.get("chID");
        String chType = (String) b.get("chType");
        List<Map<String, Object>> objects = list(b, "userObjects");
        List<String> ids = new ArrayList<>();
        objects.forEach(o -> ids.add((String) o.get("userID")));
        Channel ch = chID == null ? null : channels.get(chID);
        if (ch != null) {
            return ch.members.containsKey(r.userID()) ? event(ch, CREATE, r.userID(), ch.members.values())
                    : XmppServer.error(409, "Channel exists: " + chID, CREATE);
        }
        String expected = chType == null ? null : expectedID(chType, r.userID(), ids);
        String refused = chID == null || chType == null ? "chID and chType are needed"
                : !ids.contains(r.userID()) ? "The creator is not among the members"
                : expected != null && !chID.equals(expected) ? "Not the channel ID of these members: " + chID : null;
        if (refused != null) {
            return XmppServer.error(400, refused, CREATE);
        }
        ch = create(chID, chType, r.userID(), ids);
        ch.subject = (String) b.get("subject");
        ch.corpID = (String) b.get("corpID");
        ch.canJoin = Boolean.TRUE.equals(b.get("canJoin"));
        for (Map<String, Object> o : objects) {
            Member m = ch.members.get((String) o.get("userID"));
            m.roleID = o.get("roleID") != null ? (int) number(o, "roleID") : m.roleID;
            m.chNickname = (String) o.get("chNickname");
            m.chProfileID = (String) o.get("chProfileID");
        }
        return tell(r, ch, event(ch, CREATE, r.userID(), ch.members.values()), ch.members.keySet());
    }

    /** The ID that the SDK computes for a single or self channel of these members (two userIDs sorted, joined by ':'); else null. */
    private static String expectedID(String chType, String creator, List<String> ids) {
        switch (chType) {
            case "self":
                return creator + ":" + creator;
            case "single":
                List<String> two = new ArrayList<>(new TreeSet<>(ids));
                return two.size() == 2 ? two.get(0) + ":" + two.get(1) : "";
            default:
                return null;
        }
    }

    /** {chID}: an admin ends the channel. */
    private synchronized Object dismiss(ServiceRequest r) {
        Channel ch = channels.get((String) r.body().get("chID"));
        Object refused = refuse(ch, r.userID(), DISMISS, ADMIN);
        if (refused != null) {
            return refused;
        }
        channels.remove(ch.chID);
        return tell(r, ch, event(ch, DISMISS, r.userID(), null), ch.members.keySet());
    }

    /** {chID}: the user leaves; a channel left empty ends. */
    private synchronized Object leave(ServiceRequest r) {
        Channel ch = channels.get((String) r.body().get("chID"));
        Object refused = refuse(ch, r.userID(), LEAVE, PARTICIPANT);
        if (refused != null) {
            return refused;
        }
        Member m = ch.members.remove(r.userID());
        touch(ch, r.userID());
        if (ch.members.isEmpty()) {
            channels.remove(ch.chID);
        }
        return tell(r, ch, event(ch, LEAVE, r.userID(), List.of(m)), ch.members.keySet());
    }

    /**
     * {chID, userObjects, joinMethod?}: a member brings others in; with the join method "invitation" (1) they are invited and
     * join when they accept, else they join at once.
     */
    private synchronized Object invite(ServiceRequest r) {
        Channel ch = channels.get((String) r.body().get("chID"));
        Object refused = refuse(ch, r.userID(), INVITE, PARTICIPANT);
        if (refused != null) {
            return refused;
        }
        boolean invitation = number(r.body(), "joinMethod") == 1;
        List<Member> added = new ArrayList<>();
        for (Map<String, Object> o : Channels.<Map<String, Object>>list(r.body(), "userObjects")) {
            String userID = (String) o.get("userID");
            if (!ch.members.containsKey(userID)) {
                Member m = add(ch, userID, r.userID());
                m.roleID = invitation ? INVITED : o.get("roleID") != null ? (int) number(o, "roleID") : PARTICIPANT;
                m.chNickname = (String) o.get("chNickname");
                added.add(m);
            }
        }
        if (added.isEmpty()) {
            return XmppServer.error(409, "They are in the channel already", INVITE);
        }
        touch(ch, r.userID());
        return tell(r, ch, event(ch, INVITE, r.userID(), added), ch.members.keySet());
    }

    /** {chID, members:[userIDs]}: an admin or moderator puts members out; they are told too. */
    private synchronized Object kick(ServiceRequest r) {
        Channel ch = channels.get((String) r.body().get("chID"));
        Object refused = refuse(ch, r.userID(), KICK, MODERATOR);
        if (refused != null) {
            return refused;
        }
        List<Member> kicked = new ArrayList<>();
        for (Object userID : list(r.body(), "members")) {
            Member m = userID.equals(ch.createUserID) ? null : ch.members.remove(userID);
            if (m != null) {
                kicked.add(m);
            }
        }
        if (kicked.isEmpty()) {
            return XmppServer.error(404, "None of them is a member the user may put out", KICK);
        }
        touch(ch, r.userID());
        List<String> told = new ArrayList<>(ch.members.keySet());
        kicked.forEach(m -> told.add(m.userID));
        return tell(r, ch, event(ch, KICK, r.userID(), kicked), told);
    }

    /** {chID, agree, joinMethod, byWho}: the user accepts an invitation, or joins a channel that can be joined. */
    private synchronized Object join(ServiceRequest r) {
        Channel ch = channels.get((String) r.body().get("chID"));
        if (ch == null) {
            return XmppServer.error(404, "No channel " + r.body().get("chID"), JOIN);
        }
        Member m = ch.members.get(r.userID());
        if (m != null && m.roleID != INVITED) {
            return XmppServer.error(409, "Already a member of " + ch.chID, JOIN);
        }
        if (m == null && !ch.canJoin) {
            return XmppServer.error(403, "Channel " + ch.chID + " cannot be joined without an invitation", JOIN);
        }
        if (m == null) {
            m = add(ch, r.userID(), (String) r.body().get("byWho"));
        }
        m.roleID = PARTICIPANT;
        touch(ch, r.userID());
        return tell(r, ch, event(ch, JOIN, r.userID(), List.of(m)), ch.members.keySet());
    }

    /** {chID, memberUserID (one ID, or a list for the second form), roleID}: an admin or moderator sets members' roles. */
    private synchronized Object modifyRole(ServiceRequest r) {
        Object target = r.body().get("memberUserID");
        int msgType = target instanceof List ? ROLES : ROLE;
        Channel ch = channels.get((String) r.body().get("chID"));
        Object refused = refuse(ch, r.userID(), msgType, MODERATOR);
        if (refused != null) {
            return refused;
        }
        List<Member> changed = new ArrayList<>();
        for (Object userID : target instanceof List ? (List<?>) target : List.of(String.valueOf(target))) {
            Member m = ch.members.get(userID);
            if (m == null) {
                return XmppServer.error(404, "Not a member of " + ch.chID + ": " + userID, msgType);
            }
            changed.add(m);
        }
        changed.forEach(m -> m.roleID = (int) number(r.body(), "roleID"));
        touch(ch, r.userID());
        return tell(r, ch, event(ch, msgType, r.userID(), changed), ch.members.keySet());
    }

    /** {chID, isMute?, ringToneID?, nickname?}: the user's own settings of the channel; the answer holds them all. */
    private synchronized Object setPreference(ServiceRequest r) {
        Channel ch = channels.get((String) r.body().get("chID"));
        Object refused = refuse(ch, r.userID(), PREFERENCE, PARTICIPANT);
        if (refused != null) {
            return refused;
        }
        Member m = ch.members.get(r.userID());
        Map<String, Object> b = r.body();
        m.isMute = b.containsKey("isMute") ? Boolean.TRUE.equals(b.get("isMute")) : m.isMute;
        m.ringToneID = b.containsKey("ringToneID") ? (String) b.get("ringToneID") : m.ringToneID;
        m.chNickname = b.containsKey("nickname") ? (String) b.get("nickname") : m.chNickname;
        touch(ch, r.userID());
        Map<String, Object> preference = new LinkedHashMap<>();
        preference.put("isMute", m.isMute);
        preference.put("ringToneID", m.ringToneID);
        preference.put("nickname", m.chNickname);
        Map<String, Object> e = event(ch, PREFERENCE, r.userID(), null);
        e.put("msgContent", GSON.toJson(preference));
        return e;
    }

    /** {chID} and one or more of subject, chExtProperties, customAttr, ranking, profileImageID ("" clears it). */
    private synchronized Object setProfile(ServiceRequest r) {
        Channel ch = channels.get((String) r.body().get("chID"));
        Object refused = refuse(ch, r.userID(), PROFILE, PARTICIPANT);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> changed = new LinkedHashMap<>();
        PROFILE_FIELDS.stream().filter(r.body()::containsKey).forEach(f -> changed.put(f, r.body().get(f)));
        if (changed.isEmpty()) {
            return XmppServer.error(400, "No profile field to change", PROFILE);
        }
        ch.subject = (String) changed.getOrDefault("subject", ch.subject);
        ch.chExtProperties = (String) changed.getOrDefault("chExtProperties", ch.chExtProperties);
        ch.customAttr = changed.containsKey("customAttr") ? number(changed, "customAttr") : ch.customAttr;
        ch.ranking = changed.containsKey("ranking") ? number(changed, "ranking") : ch.ranking;
        ch.profileImageID = (String) changed.getOrDefault("profileImageID", ch.profileImageID);
        touch(ch, r.userID());
        Map<String, Object> e = event(ch, PROFILE, r.userID(), null);
        e.put("msgContent", GSON.toJson(changed));
        return tell(r, ch, e, ch.members.keySet());
    }

    /** IQ {chID, chType, canJoin}: an admin or moderator changes the channel's kind and whether anyone may join it. */
    private synchronized Object setProperties(ServiceRequest r) {
        Channel ch = channels.get((String) r.body().get("chID"));
        Object refused = refuse(ch, r.userID(), 0, MODERATOR);
        if (refused != null) {
            return refused;
        }
        ch.chType = r.body().get("chType") != null ? (String) r.body().get("chType") : ch.chType;
        ch.canJoin = Boolean.TRUE.equals(r.body().get("canJoin"));
        touch(ch, r.userID());
        return Map.of();
    }

    // ---- helpers

    /** Null when the channel exists and the user is in it with at least the role (admin > moderator > participant), else the error. */
    private Object refuse(Channel ch, String userID, int msgType, int role) {
        if (ch == null) {
            return XmppServer.error(404, "No such channel", msgType);
        }
        Member m = ch.members.get(userID);
        if (m == null || m.roleID < PARTICIPANT) {
            return XmppServer.error(403, "Not a member of channel " + ch.chID, msgType);
        }
        return m.roleID < role ? XmppServer.error(403, "Not allowed to a member of role " + m.roleID, msgType) : null;
    }

    private Member add(Channel ch, String userID, String by) {
        Member m = ch.members.computeIfAbsent(userID, Member::new);
        m.inviteUserID = by;
        m.joinTime = now();
        return m;
    }

    private void touch(Channel ch, String userID) {
        ch.updateTime = now();
        ch.updateUserID = userID;
    }

    /** A strictly rising clock in milliseconds. */
    synchronized long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    /**
     * The answer and push of a change of the channel by the sender: msgContent lists the members it concerns (their userIDs,
     * comma-separated) and extInfo {"members":[...]} gives them whole.
     */
    private Map<String, Object> event(Channel ch, int msgType, String senderID, Collection<Member> members) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("msgType", msgType);
        e.put("msgID", UUID.randomUUID().toString());
        e.put("chID", ch.chID);
        e.put("chType", ch.chType);
        e.put("senderID", senderID);
        e.put("sendTime", now());
        List<String> ids = new ArrayList<>();
        List<Map<String, Object>> whole = new ArrayList<>();
        for (Member m : members == null ? List.<Member>of() : members) {
            ids.add(m.userID);
            whole.add(memberJson(m));
        }
        e.put("msgContent", String.join(",", ids));
        if (!whole.isEmpty()) {
            e.put("extInfo", GSON.toJson(Map.of("members", whole)));
        }
        return e;
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof List ? (List<T>) value : List.of();
    }

    static long number(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    static Map<String, Object> memberJson(Member m) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("userID", m.userID);
        j.put("chNickname", m.chNickname);
        j.put("chProfileID", m.chProfileID);
        j.put("roleID", m.roleID);
        return j;
    }

    /** Pushes the event, as a message of the request's type, to the users but the requester; gives the event as the answer. */
    private Map<String, Object> tell(ServiceRequest r, Channel ch, Map<String, Object> event, Collection<String> users) {
        for (String userID : new ArrayList<>(users)) {
            if (!userID.equals(r.userID())) {
                server.xmpp().push(userID, r.type(), event);
            }
        }
        return event;
    }
}
