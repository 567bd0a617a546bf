// Part of the backend stand-in's XMPP server: the IQ queries on the IM messages that the SDK sends to service@<domain>: message
// history (and the user's scheduled messages), read counts and readers, message attributes, votes and their options.
package stubserver.im;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.xmpp.ServiceRequest;

class MessageQueries {
    private final Messages store;

    MessageQueries(Messages store) {
        this.store = store;
    }

    /**
     * {msgID} for one message; else {afterN, markTS | markMsgID, chID?, msgCategory?}: up to afterN messages after the mark
     * (oldest first), or with a negative afterN the ones just before it (0 or no mark: the newest). The answer's markTS is
     * the one to page on from.
     */
    Object messages(ServiceRequest r) {
        Map<String, Object> body = r.body();
        if (body.get("msgID") != null) {
            Map<String, Object> m = store.message((String) body.get("msgID"));
            List<Map<String, Object>> found = m != null && store.visible(m, r.userID()) ? List.of(m) : List.of();
            return page(r, found, m == null ? 0 : Messages.number(m, "sendTime"), m == null ? null : (String) m.get("chID"));
        }
        long mark = Messages.number(body, "markTS");
        if (body.get("markMsgID") != null) {
            Map<String, Object> m = store.message((String) body.get("markMsgID"));
            mark = m == null ? 0 : Messages.number(m, "sendTime");
        }
        String chID = (String) body.get("chID");
        Object category = body.get("msgCategory");
        List<Map<String, Object>> found = window(r.userID(), m -> (chID == null || chID.equals(m.get("chID")))
                && (category == null || category.equals(m.get("msgCategory"))), mark, Messages.number(body, "afterN"));
        return page(r, found, mark, chID);
    }

    /** {msgIDs}: how many members (the sender aside) have read each message. */
    Object readCounts(ServiceRequest r) {
        List<Object> result = new ArrayList<>();
        for (String msgID : store.<String>list(r.body(), "msgIDs")) {
            Map<String, Object> m = store.message(msgID);
            if (m != null && store.visible(m, r.userID())) {
                result.add(Map.of("msgID", msgID, "readCount", store.readers(m).size()));
            }
        }
        return Map.of("result", result);
    }

    /** {msgID, lastReadTime?, count?}: who has read the message, in the order they read it, after lastReadTime. */
    Object readUsers(ServiceRequest r) {
        String msgID = (String) r.body().get("msgID");
        Map<String, Object> m = store.message(msgID);
        long after = Messages.number(r.body(), "lastReadTime");
        long count = Messages.number(r.body(), "count");
        List<Map<String, Object>> users = new ArrayList<>();
        if (m != null && store.visible(m, r.userID())) {
            store.readers(m).forEach((userID, time) -> {
                if (time > after) {
                    users.add(Map.of("userID", userID, "readTime", time));
                }
            });
        }
        users.sort(Comparator.comparing(u -> (Long) u.get("readTime")));
        return Map.of("msgID", msgID, "users", count > 0 && users.size() > count ? users.subList(0, (int) count) : users);
    }

    /** {markTS, afterN}: the attributes of the user's messages set after markTS, oldest first. */
    Object attrs(ServiceRequest r) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> a : store.attrs()) {
            Map<String, Object> m = store.message((String) a.get("msgID"));
            if (m != null && store.visible(m, r.userID()) && Messages.number(a, "updateTime") > Messages.number(r.body(), "markTS")) {
                result.add(a);
            }
        }
        long afterN = Messages.number(r.body(), "afterN");
        return Map.of("result", afterN > 0 && result.size() > afterN ? result.subList(0, (int) afterN) : result);
    }

    /** {msgID} for one vote, else {chID?, afterN, markTS?}: the votes as the message history pages them. */
    Object votes(ServiceRequest r) {
        Map<String, Object> body = r.body();
        Object msgID = body.get("msgID");
        Object chID = body.get("chID");
        List<Map<String, Object>> found = window(r.userID(), m -> !store.list(m, "options").isEmpty()
                && (msgID == null || msgID.equals(m.get("msgID"))) && (chID == null || chID.equals(m.get("chID"))),
                msgID == null ? Messages.number(body, "markTS") : 0, msgID == null ? Messages.number(body, "afterN") : 0);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("markTS", found.isEmpty() ? Messages.number(body, "markTS") : Messages.number(found.get(found.size() - 1), "sendTime"));
        answer.put("chID", chID);
        answer.put("count", found.size());
        answer.put("votes", found);
        return answer;
    }

    /** {optionMsgIDs}: those options with their vote counts. */
    Object voteOptions(ServiceRequest r) {
        List<Object> options = new ArrayList<>();
        List<String> wanted = store.list(r.body(), "optionMsgIDs");
        for (Map<String, Object> m : store.all()) {
            if (store.visible(m, r.userID())) {
                store.<Map<String, Object>>list(m, "options").stream().filter(o -> wanted.contains(o.get("msgID"))).forEach(options::add);
            }
        }
        return Map.of("options", options);
    }

    /**
     * The messages the user sees that match, in sending order: afterN (0: all) after the mark, or with a negative afterN the
     * last -afterN before it (a mark of 0 standing for now).
     */
    private List<Map<String, Object>> window(String userID, Predicate<Map<String, Object>> which, long mark, long afterN) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> m : store.all()) {
            long time = Messages.number(m, "sendTime");
            boolean side = afterN < 0 ? mark == 0 || time < mark : time > mark;
            if (side && which.test(m) && store.visible(m, userID)) {
                found.add(m);
            }
        }
        long n = Math.abs(afterN);
        if (n > 0 && found.size() > n) {
            found = afterN < 0 ? found.subList(found.size() - (int) n, found.size()) : found.subList(0, (int) n);
        }
        return found;
    }

    private Map<String, Object> page(ServiceRequest r, List<Map<String, Object>> found, long mark, String chID) {
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Map<String, Object>> seen = new ArrayList<>();
        found.forEach(m -> seen.add(store.seenBy(m, r.userID())));
        long markTS = mark;
        if (!seen.isEmpty()) {
            markTS = Messages.number(seen.get(Messages.number(r.body(), "afterN") < 0 ? 0 : seen.size() - 1), "sendTime");
        }
        answer.put("markTS", markTS);
        if (chID != null) {
            answer.put("chID", chID);
        }
        answer.put("count", seen.size());
        answer.put("messages", seen);
        return answer;
    }
}
