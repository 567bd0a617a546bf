// Part of the backend stand-in's XMPP server: the IM messages of the channels, with the message commands and queries that the SDK
// sends to service@<domain>: sends (single, broadcast, forwarded, scheduled), recalls, deletes, read marks, message attributes
// and votes, each pushed to the channel's other members.
package stubserver.im;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import stubserver.StubServer;
import stubserver.xmpp.ServiceRequest;
import stubserver.xmpp.XmppServer;
import stubserver.xmpp.XmppSession;

public class Messages implements StubServer.Area {
    /** The other half of a user's scheduled channel ID (the SDK sorts the two halves). */
    private static final String SCHEDULED = "grouptimetosend";
    private static final String SCHEDULED_CATEGORY = "group_time_to_send";
    /** The fields a sent message takes from its request. */
    private static final List<String> FIELDS = List.of("chID", "chType", "msgContent", "msgType", "msgCategory", "extInfo",
            "parentMsgID", "msgTagUser", "filename", "timeToSend", "encrypted");
    private static final int SCHEDULE_VOTE = 203, SCHEDULE_VOTE_DUE = 204, SCHEDULE_MSG = 205, SCHEDULE_MSG_DUE = 206;
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create();

    private StubServer server;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-messages");
        t.setDaemon(true);
        return t;
    });
    /** Every message by msgID in sending order; a scheduled one sits in its owner's scheduled channel until it is due. */
    private final Map<String, Map<String, Object>> messages = new LinkedHashMap<>();
    /** chID, then userID: {read mark, when it was set}. */
    private final Map<String, Map<String, long[]>> reads = new HashMap<>();
    /** userID: the msgIDs the user deleted for themself. */
    private final Map<String, Set<String>> deleted = new HashMap<>();
    /** msgID: the message's attribute. */
    private final Map<String, Map<String, Object>> attrs = new LinkedHashMap<>();
    /** A vote option's msgID: who voted for it. */
    private final Map<String, Set<String>> voters = new HashMap<>();
    /** Channels whose sends go unanswered, as from a server that does not answer. */
    private final Set<String> unanswered = new HashSet<>();
    /** Channels whose next send loses its answer: the sender's connection drops before it. */
    private final Set<String> losing = new HashSet<>();
    private long lastTime;

    @Override
    public void register(StubServer server) {
        this.server = server;
        XmppServer xmpp = server.xmpp();
        xmpp.command("send_message", this::send);
        xmpp.command("broadcast_messages", this::broadcast);
        xmpp.command("forward_messages", this::forward);
        xmpp.command("recall_messages", this::recall);
        xmpp.command("delete_message", r -> delete(r, list(r.body(), "msgIDs")));
        xmpp.command("delete_channel_messages", r -> delete(r, ids(m -> m.get("chID").equals(r.body().get("chID")))));
        xmpp.command("delete_all_messages", r -> delete(r, ids(m -> true)));
        xmpp.command("mark_read", r -> markRead(r, 1101));
        xmpp.command("mark_read_news", r -> markRead(r, 1205));
        xmpp.command("set_messages_attr", this::setAttrs);
        xmpp.command("create_vote", this::createVote);
        xmpp.command("cast_vote", this::castVote);
        MessageQueries queries = new MessageQueries(this);
        xmpp.query("queryMessage", queries::messages);
        xmpp.query("query_message_read_count", queries::readCounts);
        xmpp.query("query_message_read_users", queries::readUsers);
        xmpp.query("query_messages_attr", queries::attrs);
        xmpp.query("query_vote_list", queries::votes);
        xmpp.query("query_vote_options", queries::voteOptions);
    }

    /**
     * Posts a message into a channel as the backend does (e.g. the call service's call records): stored, and pushed to every
     * member. Gives the stored message.
     */
    public synchronized Map<String, Object> post(String chID, String senderID, Map<String, Object> fields) {
        return deliver(chID, senderID, new LinkedHashMap<>(fields), null, "send_message");
    }

    /** From now on the sends into the channel go unanswered (and are not stored). */
    public synchronized void leaveUnanswered(String chID) {
        unanswered.add(chID);
    }

    /** The next send into the channel is stored, but its sender's connection drops before the answer. */
    public synchronized void loseNextAnswer(String chID) {
        losing.add(chID);
    }

    /** The channel's messages, oldest first. */
    public synchronized List<Map<String, Object>> messages(String chID) {
        List<Map<String, Object>> list = new ArrayList<>();
        messages.values().stream().filter(m -> chID.equals(m.get("chID"))).forEach(m -> list.add(new LinkedHashMap<>(m)));
        return list;
    }

    // ---- sends

    private synchronized Object send(ServiceRequest r) {
        Map<String, Object> body = r.body();
        String chID = (String) body.get("chID");
        if (scheduledChannel(r.userID()).equals(chID)) {
            return schedule(r, body);
        }
        if (unanswered.contains(chID)) {
            return null;
        }
        Object refused = refuse(chID, r.userID(), number(body, "msgType"));
        if (refused != null) {
            return refused;
        }
        Map<String, Object> sent = deliver(chID, r.userID(), fields(body, chID), r.userID(), "send_message");
        if (losing.remove(chID)) {
            r.server().sessions(r.userID()).stream().filter(s -> s.jid().equals(r.jid())).forEach(XmppSession::close);
        }
        return answer(r, sent);
    }

    /** {chIDs, messages}: each message into each channel; answers the msgIDs per message and channel. */
    private synchronized Object broadcast(ServiceRequest r) {
        List<String> chIDs = list(r.body(), "chIDs");
        for (String chID : chIDs) {
            Object refused = refuse(chID, r.userID(), 0);
            if (refused != null) {
                return refused;
            }
        }
        List<Object> sent = new ArrayList<>();
        for (Map<String, Object> message : this.<Map<String, Object>>list(r.body(), "messages")) {
            List<Object> copies = new ArrayList<>();
            for (String chID : chIDs) {
                Map<String, Object> m = deliver(chID, r.userID(), fields(message, chID), r.userID(), "send_message");
                copies.add(Map.of("chID", chID, "msgID", m.get("msgID"), "sendTime", m.get("sendTime")));
            }
            sent.add(copies);
        }
        return answer(r, Map.of("broadcast_messages", sent));
    }

    /** {msgIDs, chIDs}: a copy of each message the user can read into each channel, sent by the user. */
    private synchronized Object forward(ServiceRequest r) {
        List<String> chIDs = list(r.body(), "chIDs");
        List<Map<String, Object>> originals = new ArrayList<>();
        for (String msgID : this.<String>list(r.body(), "msgIDs")) {
            Map<String, Object> m = messages.get(msgID);
            if (m == null || !visible(m, r.userID())) {
                return XmppServer.error(404, "No such message: " + msgID, 0);
            }
            originals.add(m);
        }
        for (String chID : chIDs) {
            Object refused = refuse(chID, r.userID(), 0);
            if (refused != null) {
                return refused;
            }
            originals.forEach(m -> deliver(chID, r.userID(), fields(m, chID), r.userID(), "send_message"));
        }
        return answer(r, Map.of());
    }

    /**
     * A scheduled send: {chIDs, messages} as the msgContent of a message to the user's scheduled channel, kept there until its
     * timeToSend, then sent into the channels.
     */
    private Object schedule(ServiceRequest r, Map<String, Object> body) {
        Map<String, Object> m = fields(body, null);
        m.put("msgType", SCHEDULE_MSG);
        m.put("msgCategory", SCHEDULED_CATEGORY);
        return answer(r, keepScheduled(r.userID(), m, number(body, "timeToSend")));
    }

    private Map<String, Object> keepScheduled(String userID, Map<String, Object> m, long due) {
        m.put("chID", scheduledChannel(userID));
        m.put("chType", "time_to_send");
        m.put("timeToSend", due);
        store(m, userID);
        timer.schedule(() -> due((String) m.get("msgID")), Math.max(0, due - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        return m;
    }

    /** A scheduled message's time has come: its messages (or its vote) go out, and its owner is told. */
    private synchronized void due(String msgID) {
        Map<String, Object> m = messages.remove(msgID);
        if (m == null) {
            return;
        }
        String owner = (String) m.get("senderID");
        boolean vote = number(m, "msgType") == SCHEDULE_VOTE;
        if (vote) {
            Map<String, Object> v = new LinkedHashMap<>(this.<Map<String, Object>>list(m, "childMessages").get(0));
            if (members((String) v.get("chID")).contains(owner)) {
                deliver((String) v.get("chID"), owner, v, null, "create_vote");
            }
        } else {
            Map<String, Object> bundle = GSON.fromJson((String) m.get("msgContent"), new TypeToken<Map<String, Object>>() { }.getType());
            for (String chID : this.<String>list(bundle, "chIDs")) {
                if (members(chID).contains(owner)) {
                    this.<Map<String, Object>>list(bundle, "messages").forEach(message -> deliver(chID, owner, fields(message, chID), null, "send_message"));
                }
            }
        }
        Map<String, Object> told = new LinkedHashMap<>(m);
        told.put("msgType", vote ? SCHEDULE_VOTE_DUE : SCHEDULE_MSG_DUE);
        server.xmpp().push(owner, "send_message", told);
    }

    // ---- recalls, deletes, read marks, attributes

    /**
     * {msgIDs, silentMode, customAttr?}: the user's own messages lose their content and get a recall status. Answered in a
     * stream: first the list, then one answer per recalled message (the request's id with a suffix).
     */
    private synchronized Object recall(ServiceRequest r) {
        List<String> msgIDs = list(r.body(), "msgIDs");
        for (String msgID : msgIDs) {
            Map<String, Object> m = messages.get(msgID);
            if (m == null || !r.userID().equals(m.get("senderID"))) {
                return XmppServer.error(403, "Not the sender of message " + msgID, 1104);
            }
        }
        r.answer(Map.of("returnCode", 0, "recall_messages", msgIDs));
        int i = 0;
        for (String msgID : msgIDs) {
            Map<String, Object> m = messages.get(msgID);
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("recallUserID", r.userID());
            status.put("recallTime", now());
            if (r.body().get("customAttr") != null) {
                status.put("customAttr", r.body().get("customAttr"));
            }
            m.put("recallStatus", GSON.toJson(status));
            m.put("msgContent", "");
            m.remove("extInfo");
            Map<String, Object> event = event(m, 1104, r.userID());
            event.put("msgID", msgID);
            event.put("recallStatus", m.get("recallStatus"));
            event.put("silentMode", r.body().get("silentMode"));
            pushOthers(m, r.userID(), "recall_messages", event);
            Map<String, Object> item = new LinkedHashMap<>(event);
            item.put("returnCode", 0);
            r.answer(r.id() + "-" + ++i, item);
        }
        return null;
    }

    /** The messages are deleted for the user only (the other members keep them). */
    private synchronized Object delete(ServiceRequest r, Collection<String> msgIDs) {
        deleted.computeIfAbsent(r.userID(), u -> new HashSet<>()).addAll(msgIDs);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("chID", r.body().get("chID"));
        a.put("msgContent", String.join(",", msgIDs));
        return answer(r, a);
    }

    /** {chID, markTS[, msgID]}: the user has read the channel up to markTS; the other members are told. */
    private synchronized Object markRead(ServiceRequest r, int msgType) {
        String chID = (String) r.body().get("chID");
        Object refused = refuse(chID, r.userID(), msgType);
        if (refused != null) {
            return refused;
        }
        long markTS = number(r.body(), "markTS");
        long[] read = reads.computeIfAbsent(chID, c -> new HashMap<>()).computeIfAbsent(r.userID(), u -> new long[2]);
        read[0] = Math.max(read[0], markTS);
        read[1] = now();
        Map<String, Object> event = event(Map.of("chID", chID), msgType, r.userID());
        event.put("sendTime", markTS);
        if (r.body().get("msgID") != null) {
            event.put("msgID", r.body().get("msgID"));
        }
        pushOthers(event, r.userID(), r.type(), event);
        return answer(r, event);
    }

    /** {messages:[{msgID, chID, msgTime, status}]}: each message's attribute, shared with the channel's members. */
    private synchronized Object setAttrs(ServiceRequest r) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> a : this.<Map<String, Object>>list(r.body(), "messages")) {
            Map<String, Object> m = messages.get((String) a.get("msgID"));
            if (m == null || !visible(m, r.userID())) {
                return XmppServer.error(404, "No such message: " + a.get("msgID"), 0);
            }
            Map<String, Object> attr = new LinkedHashMap<>(a);
            attr.put("chID", m.get("chID"));
            attr.put("updateTime", now());
            attrs.remove(a.get("msgID"));
            attrs.put((String) a.get("msgID"), attr);
            result.add(attr);
        }
        for (Map<String, Object> attr : result) {
            pushOthers(attr, r.userID(), "set_messages_attr", Map.of("result", List.of(attr)));
        }
        return answer(r, Map.of("result", result));
    }

    // ---- votes

    /**
     * {chID, chType, msgContent (the title), options, timeToStartVote?, timeToCloseVote?, fileSize (how many options one may
     * choose)}: a vote message in the channel, or, with a start time to come, a scheduled vote in the user's scheduled channel.
     */
    private synchronized Object createVote(ServiceRequest r) {
        Map<String, Object> body = r.body();
        String chID = (String) body.get("chID");
        Object refused = refuse(chID, r.userID(), 101);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> vote = new LinkedHashMap<>();
        vote.put("chID", chID);
        vote.put("chType", body.get("chType"));
        vote.put("msgType", 101);
        vote.put("msgContent", body.get("msgContent"));
        List<Map<String, Object>> options = new ArrayList<>();
        for (Map<String, Object> o : this.<Map<String, Object>>list(body, "options")) {
            options.add(new LinkedHashMap<>(Map.of("msgID", UUID.randomUUID().toString(), "msgContent", o.get("msgContent"), "votingCount", 0)));
        }
        vote.put("options", options);
        vote.put("showVoter", true);
        vote.put("showVotingResult", true);
        vote.put("updateVotingResult", false);
        vote.put("votingTimes", body.get("fileSize") == null ? 1 : number(body, "fileSize"));
        for (String time : List.of("timeToStartVote", "timeToCloseVote")) {
            if (body.get(time) != null) {
                vote.put(time, body.get(time));
            }
        }
        long start = body.get("timeToStartVote") == null ? 0 : number(body, "timeToStartVote");
        if (start <= System.currentTimeMillis()) {
            return answer(r, deliver(chID, r.userID(), vote, r.userID(), "create_vote"));
        }
        vote.put("msgID", UUID.randomUUID().toString());
        Map<String, Object> scheduled = new LinkedHashMap<>();
        scheduled.put("msgType", SCHEDULE_VOTE);
        scheduled.put("msgCategory", SCHEDULED_CATEGORY);
        scheduled.put("childMessages", List.of(vote));
        return answer(r, keepScheduled(r.userID(), scheduled, start));
    }

    /** {votingMsgID}: the user's vote for that option (as many options as the vote allows), told to the other members. */
    private synchronized Object castVote(ServiceRequest r) {
        String optionID = (String) r.body().get("votingMsgID");
        Map<String, Object> vote = null;
        Map<String, Object> option = null;
        for (Map<String, Object> m : messages.values()) {
            for (Map<String, Object> o : this.<Map<String, Object>>list(m, "options")) {
                if (o.get("msgID").equals(optionID)) {
                    vote = m;
                    option = o;
                }
            }
        }
        if (vote == null || !visible(vote, r.userID())) {
            return XmppServer.error(404, "No such vote option", 109);
        }
        if (vote.get("timeToCloseVote") != null && number(vote, "timeToCloseVote") < System.currentTimeMillis()) {
            return XmppServer.error(410, "The vote is closed", 109);
        }
        long chosen = this.<Map<String, Object>>list(vote, "options").stream()
                .filter(o -> voters.getOrDefault(o.get("msgID"), Set.of()).contains(r.userID())).count();
        Set<String> who = voters.computeIfAbsent(optionID, o -> new HashSet<>());
        if (!who.contains(r.userID())) {
            if (chosen >= number(vote, "votingTimes")) {
                return XmppServer.error(409, "No votes left", 109);
            }
            who.add(r.userID());
            option.put("votingCount", who.size());
        }
        Map<String, Object> cast = event(vote, 109, r.userID());
        cast.put("msgID", vote.get("msgID"));
        cast.put("msgContent", optionID);
        pushOthers(vote, r.userID(), "cast_vote", cast);
        return answer(r, cast);
    }

    // ---- state shared with the queries

    /** Whether the user sees the message: the owner's scheduled ones, the rest in the user's channels unless deleted for them. */
    synchronized boolean visible(Map<String, Object> m, String userID) {
        String chID = (String) m.get("chID");
        if (chID.equals(scheduledChannel((String) m.get("senderID")))) {
            return userID.equals(m.get("senderID"));
        }
        return members(chID).contains(userID) && !deleted.getOrDefault(userID, Set.of()).contains((String) m.get("msgID"));
    }

    /** The message as the user sees it: with isRead, which their read mark in its channel (or their own sending) gives. */
    synchronized Map<String, Object> seenBy(Map<String, Object> m, String userID) {
        Map<String, Object> copy = new LinkedHashMap<>(m);
        copy.put("isRead", userID.equals(m.get("senderID")) || readMark((String) m.get("chID"), userID) >= number(m, "sendTime"));
        return copy;
    }

    synchronized List<Map<String, Object>> all() {
        return new ArrayList<>(messages.values());
    }

    synchronized Map<String, Object> message(String msgID) {
        return messages.get(msgID);
    }

    synchronized long readMark(String chID, String userID) {
        return reads.getOrDefault(chID, Map.of()).getOrDefault(userID, new long[2])[0];
    }

    /** The members who have read the message (its sender aside), each with when they set their read mark. */
    synchronized Map<String, Long> readers(Map<String, Object> m) {
        Map<String, Long> readers = new LinkedHashMap<>();
        reads.getOrDefault((String) m.get("chID"), Map.of()).forEach((userID, read) -> {
            if (!userID.equals(m.get("senderID")) && read[0] >= number(m, "sendTime")) {
                readers.put(userID, read[1]);
            }
        });
        return readers;
    }

    synchronized List<Map<String, Object>> attrs() {
        return new ArrayList<>(attrs.values());
    }

    static String scheduledChannel(String userID) {
        return userID.compareTo(SCHEDULED) < 0 ? userID + ":" + SCHEDULED : SCHEDULED + ":" + userID;
    }

    static long number(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    @SuppressWarnings("unchecked")
    <T> List<T> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof List ? (List<T>) value : List.of();
    }

    // ---- helpers

    /** The channel's members (none for an unknown channel). */
    private Collection<String> members(String chID) {
        return server.channels().members(chID);
    }

    /** Null when the user may send into the channel, else the error answer. */
    private Object refuse(String chID, String userID, long msgType) {
        return chID != null && members(chID).contains(userID) ? null
                : XmppServer.error(403, "Not a member of channel " + chID, (int) msgType);
    }

    /** Stores a message from the sender and pushes it to the channel's members but one (the sender when it answers itself). */
    private Map<String, Object> deliver(String chID, String senderID, Map<String, Object> m, String notTo, String type) {
        m.put("chID", chID);
        if (m.get("chType") == null) {
            Channels channels = server.channels();
            synchronized (channels) {
                Channels.Channel ch = channels.channel(chID);
                m.put("chType", ch == null ? null : ch.chType);
            }
        }
        store(m, senderID);
        pushOthers(m, notTo, type, m);
        return m;
    }

    private void store(Map<String, Object> m, String senderID) {
        m.putIfAbsent("msgID", UUID.randomUUID().toString());
        m.put("senderID", senderID);
        m.put("sendTime", now());
        messages.put((String) m.get("msgID"), m);
    }

    /** Pushes to the members of the channel of m, but one. */
    private void pushOthers(Map<String, Object> m, String notTo, String type, Map<String, Object> body) {
        for (String member : members((String) m.get("chID"))) {
            if (!member.equals(notTo)) {
                server.xmpp().push(member, type, body);
            }
        }
    }

    /** The fields of a message sent anew into the channel (whose type it takes). */
    private static Map<String, Object> fields(Map<String, Object> message, String chID) {
        Map<String, Object> m = new LinkedHashMap<>();
        FIELDS.stream().filter(message::containsKey).forEach(f -> m.put(f, message.get(f)));
        m.put("chID", chID);
        m.remove("chType");
        return m;
    }

    /** An event of the channel of m, by the user. */
    private static Map<String, Object> event(Map<String, Object> m, int msgType, String userID) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("chID", m.get("chID"));
        if (m.get("chType") != null) {
            event.put("chType", m.get("chType"));
        }
        event.put("msgType", msgType);
        event.put("senderID", userID);
        event.put("sendTime", System.currentTimeMillis());
        return event;
    }

    private static Map<String, Object> answer(ServiceRequest r, Map<String, Object> body) {
        Map<String, Object> a = new LinkedHashMap<>(body);
        a.put("transID", r.id());
        a.put("returnCode", 0);
        return a;
    }

    private synchronized Collection<String> ids(Predicate<Map<String, Object>> which) {
        List<String> ids = new ArrayList<>();
        messages.values().stream().filter(which).forEach(m -> ids.add((String) m.get("msgID")));
        return ids;
    }

    /** Strictly increasing milliseconds, so that sending times order the messages. */
    private synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }
}
