// Part of the backend stand-in's XMPP server: the channel queries that the SDK sends to service@<domain> (channel lists, read
// times, unread channels, members), answered from the channels and, for the last message, unread count and read marks, the
// channels' messages.
package stubserver.im;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import stubserver.State;
import stubserver.StubServer;
import stubserver.im.Channels.Channel;
import stubserver.im.Channels.Member;
import stubserver.xmpp.ServiceRequest;
import stubserver.xmpp.XmppServer;

class ChannelQueries {
    private final StubServer server;
    private final Channels channels;

    ChannelQueries(StubServer server, Channels channels) {
        this.server = server;
        this.channels = channels;
    }

    /**
     * {chID?, chType?:[..], lastUpdateTime?, batchCount?, withMembers, markChID?, sortBy?, sortOrder?}: the user's channels
     * (one by ID, of the types, changed since), sorted by last message time (1) or last unread message time (2), descending when
     * sortOrder is true. The paged form (it sends sortOrder) gives batchCount channels after markChID as one batch; else a
     * batchCount streams them all in batches of that size (answer ids: the request's id, "-", the batch number).
     */
    Object list(ServiceRequest r) {
        Map<String, Object> b = r.body();
        List<Object> types = new ArrayList<>(Channels.list(b, "chType"));
        types.removeIf(Objects::isNull);
        long since = Channels.number(b, "lastUpdateTime");
        List<Map<String, Object>> rows = rows(r.userID(), Boolean.TRUE.equals(b.get("withMembers")), ch ->
                (b.get("chID") == null || ch.chID.equals(b.get("chID"))) && (types.isEmpty() || types.contains(ch.chType))
                        && ch.updateTime > since);
        long sortBy = Channels.number(b, "sortBy");
        if (sortBy > 0) {
            Comparator<Map<String, Object>> order = Comparator.comparingLong(row -> sortBy == 1 ? Channels.number(row, "lastMsgTime")
                    : Channels.number(row, "unreadCount") > 0 ? Channels.number(row, "lastMsgTime") : 0);
            rows.sort(Boolean.TRUE.equals(b.get("sortOrder")) ? order.reversed() : order);
        }
        int size = (int) Channels.number(b, "batchCount");
        if (b.containsKey("sortOrder")) {
            int after = 0;
            for (int i = 0; i < rows.size(); i++) {
                after = rows.get(i).get("chID").equals(b.get("markChID")) ? i + 1 : after;
            }
            rows = new ArrayList<>(rows.subList(after, size > 0 ? Math.min(rows.size(), after + size) : rows.size()));
        }
        if (size <= 0) {
            return batch(1, 1, rows);
        }
        int total = b.containsKey("sortOrder") ? Math.min(1, rows.size()) : (rows.size() + size - 1) / size;
        for (int no = 1; no <= Math.max(total, 1); no++) {
            r.answer(r.id() + "-" + no, batch(total == 0 ? 0 : no, total, rows.subList(Math.min(rows.size(), (no - 1) * size),
                    Math.min(rows.size(), no * size))));
        }
        return null;
    }

    /** {lastUpdateTime}: the enterprise channels of the user's corporation changed since then, whether the user is in them or not. */
    Object corpList(ServiceRequest r) {
        State.User user = server.state().user(r.userID());
        long since = Channels.number(r.body(), "lastUpdateTime");
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (channels) {
            for (Channel ch : channels.all()) {
                if ("enterprise".equals(ch.chType) && ch.corpID != null && ch.corpID.equals(user.corpID) && ch.updateTime > since) {
                    rows.add(channelJson(ch, r.userID(), false));
                }
            }
        }
        return batch(1, 1, rows);
    }

    /** {chID}: each member's read mark in the channel. */
    Object readInfo(ServiceRequest r) {
        String chID = (String) r.body().get("chID");
        if (!channels.isMember(chID, r.userID())) {
            return XmppServer.error(403, "Not a member of channel " + chID, 0);
        }
        List<Map<String, Object>> readInfo = new ArrayList<>();
        for (String userID : channels.members(chID)) {
            long read = server.messages().readMark(chID, userID);
            readInfo.add(Map.of("userID", userID, "lastReadTime", read, "userReadTime", read));
        }
        return Map.of("chID", chID, "readInfo", readInfo);
    }

    /** {chID?} or {lastChID?, lastChType?, count?}: the user's read mark in the channel, or in their channels by chID after lastChID. */
    Object readTimes(ServiceRequest r) {
        Map<String, Object> b = r.body();
        List<Map<String, Object>> list = new ArrayList<>();
        List<Channel> mine = channels.channelsOf(r.userID());
        mine.sort(Comparator.comparing(ch -> ch.chID));
        for (Channel ch : mine) {
            boolean wanted = b.get("chID") != null ? ch.chID.equals(b.get("chID"))
                    : b.get("lastChID") == null || ch.chID.compareTo((String) b.get("lastChID")) > 0;
            if (wanted && (!b.containsKey("count") || list.size() < Channels.number(b, "count"))) {
                list.add(Map.of("chID", ch.chID, "chType", ch.chType, "lastReadTime", server.messages().readMark(ch.chID, r.userID())));
            }
        }
        return Map.of("channels", list);
    }

    /** {}: the user's channels with messages from others after their read mark. */
    Object unread(ServiceRequest r) {
        List<Map<String, Object>> rows = rows(r.userID(), false, ch -> true);
        rows.removeIf(row -> Channels.number(row, "unreadCount") == 0);
        return Map.of("channels", rows);
    }

    /** {chID, lastUserID, count}: the members by userID after lastUserID, and how many the channel has. */
    Object members(ServiceRequest r) {
        Map<String, Object> b = r.body();
        String chID = (String) b.get("chID");
        String last = b.get("lastUserID") == null ? "" : (String) b.get("lastUserID");
        List<Map<String, Object>> members = new ArrayList<>();
        synchronized (channels) {
            Channel ch = channels.channel(chID);
            if (ch == null || !channels.isMember(chID, r.userID())) {
                return XmppServer.error(403, "Not a member of channel " + chID, 0);
            }
            ch.members.values().stream().filter(m -> m.userID.compareTo(last) > 0).sorted(Comparator.comparing(m -> m.userID))
                    .limit(Channels.number(b, "count")).forEach(m -> members.add(privilege(m)));
            return Map.of("count", ch.members.size(), "members", members);
        }
    }

    // ---- helpers

    private interface Filter {
        boolean wanted(Channel ch);
    }

    /** The user's wanted channels as the SDK reads them, with their last message and the user's unread count. */
    private List<Map<String, Object>> rows(String userID, boolean withMembers, Filter filter) {
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (channels) {
            for (Channel ch : channels.channelsOf(userID)) {
                if (filter.wanted(ch)) {
                    rows.add(channelJson(ch, userID, withMembers));
                }
            }
        }
        // the messages are asked outside the channels' lock (the messages area asks the channels under its own)
        for (Map<String, Object> row : rows) {
            String chID = (String) row.get("chID");
            long read = server.messages().readMark(chID, userID);
            int unread = 0;
            for (Map<String, Object> m : server.messages().messages(chID)) {
                row.put("lastMsgContent", m.get("msgContent"));
                row.put("lastMsgID", m.get("msgID"));
                row.put("lastMsgSenderID", m.get("senderID"));
                row.put("lastMsgSenderNickname", m.get("senderNickname"));
                row.put("lastMsgSenderProfileID", m.get("senderProfileID"));
                row.put("lastMsgTime", m.get("sendTime"));
                row.put("lastMsgType", m.get("msgType"));
                unread += !userID.equals(m.get("senderID")) && Channels.number(m, "sendTime") > read ? 1 : 0;
            }
            row.put("lastReadTime", read);
            row.put("unreadCount", unread);
        }
        return rows;
    }

    /** The channel as the user sees it (LTChannelResponse; chID comes before profileImageID, whose setter reads it). */
    private static Map<String, Object> channelJson(Channel ch, String userID, boolean withMembers) {
        Member me = ch.members.get(userID);
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("chID", ch.chID);
        j.put("chType", ch.chType);
        j.put("subject", ch.subject);
        j.put("corpID", ch.corpID);
        j.put("chExtProperties", ch.chExtProperties);
        j.put("customAttr", ch.customAttr);
        j.put("ranking", ch.ranking);
        j.put("profileImageID", ch.profileImageID);
        j.put("chProperties", ch.canJoin ? 1 : 0);
        j.put("createUserID", ch.createUserID);
        j.put("createTime", ch.createTime);
        j.put("updateUserID", ch.updateUserID);
        j.put("updateTime", ch.updateTime);
        j.put("memberCount", ch.members.size());
        if (me != null) {
            j.put("isMute", me.isMute);
            j.put("ringToneID", me.ringToneID);
            j.put("inviteUserID", me.inviteUserID);
            j.put("joinTime", me.joinTime);
            j.put("privilege", privilege(me));
        }
        if (withMembers) {
            List<Map<String, Object>> members = new ArrayList<>();
            ch.members.values().forEach(m -> members.add(privilege(m)));
            j.put("memberPrivilege", members);
        }
        return j;
    }

    private static Map<String, Object> privilege(Member m) {
        return Map.of("userID", m.userID, "affID", m.roleID, "roleID", m.roleID);
    }

    private static Map<String, Object> batch(int no, int total, List<Map<String, Object>> rows) {
        return Map.of("batchNo", no, "batchTotal", total, "channels", rows);
    }
}
