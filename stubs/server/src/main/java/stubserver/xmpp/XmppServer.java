// Part of the backend stand-in: the XMPP IM server on a loopback port (the one the DNS SRV answer
// names). Sessions log in with STARTTLS, SASL PLAIN and resource binding (XmppSession); the server
// answers pings, routes stanzas between users by bare or full JID, and hands the IQ queries and
// message commands sent to service@<domain> to the handlers the IM areas register here.
package stubserver.xmpp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.State;
import stubserver.StubServer;

public class XmppServer implements StubServer.Area {
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();
    private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    /** Handles one query or command sent to service@<domain>. */
    public interface Handler {
        /**
         * Gives the answer body (a JSON string, or an object that becomes one), sent with the
         * request's id as the request's stanza kind; null sends nothing more (the handler may have
         * answered through request.answer).
         */
        Object handle(ServiceRequest request) throws Exception;
    }

    private final int port;
    private final Map<String, Handler> queries = new ConcurrentHashMap<>();
    private final Map<String, Handler> commands = new ConcurrentHashMap<>();
    private final Map<String, XmppSession> sessions = new ConcurrentHashMap<>();
    /** What was sent for each recent request (by userID, kind and id), sent again for a resent request. */
    private final Map<String, List<String>> answered = Collections.synchronizedMap(new LinkedHashMap<>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, List<String>> eldest) {
            return size() > 1000;
        }
    });
    /**
     * The namespace of the IQ results, "PREFIX:im", learnt from the items "PREFIX:iq:NAME" that the clients send; it
     * answers the items without a prefix too.
     */
    private volatile String resultNamespace = "im";
    private State state;
    private ServerSocket listener;

    /** @param port the loopback port to listen on, 0 for a free one */
    public XmppServer(int port) {
        this.port = port;
    }

    @Override
    public void register(StubServer server) throws IOException {
        state = server.state();
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        state.setXmppPort(listener.getLocalPort());
        Thread accept = new Thread(this::accept, "stub-xmpp");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException e) {
            // closed anyway
        }
        sessions.values().forEach(XmppSession::close);
    }

    public int port() {
        return listener.getLocalPort();
    }

    public String domain() {
        return state.data().xmppDomain;
    }

    String resultNamespace() {
        return resultNamespace;
    }

    public String serviceJid() {
        return "service@" + domain();
    }

    /**
     * Handles the IQ queries {@code <query xmlns="jabber:iq:query" item="PREFIX:iq:NAME">} with this
     * NAME (e.g. "listChannels").
     */
    public void query(String item, Handler handler) {
        queries.put(item, handler);
    }

    /** Handles the messages of this type (e.g. "send_message"). */
    public void command(String messageType, Handler handler) {
        commands.put(messageType, handler);
    }

    /** The user's bound sessions. */
    public List<XmppSession> sessions(String userID) {
        List<XmppSession> list = new ArrayList<>();
        for (XmppSession s : sessions.values()) {
            if (s.userID().equals(userID)) {
                list.add(s);
            }
        }
        return list;
    }

    /** Sends a message of this type from service@<domain> to each of the user's sessions; gives their number. */
    public int push(String userID, String messageType, Object body) {
        List<XmppSession> to = sessions(userID);
        String id = UUID.randomUUID().toString();
        for (XmppSession s : to) {
            s.send(new Element("message").set("type", messageType).set("id", id).set("from", serviceJid()).set("to", s.jid())
                    .add(new Element("body").text(json(body))).toXml());
        }
        return to.size();
    }

    /** An answer body in the SDK's error shape. */
    public static Map<String, Object> error(int returnCode, String description, int msgType) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("returnCode", returnCode);
        map.put("errorDescript", description);
        map.put("msgType", msgType);
        return map;
    }

    static String json(Object body) {
        return body instanceof String ? (String) body : GSON.toJson(body);
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Thread t = new Thread(new XmppSession(this, socket)::run, "stub-xmpp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** The user the password is an unexpired issued access token of (or, for accountSrc "33", the uuid of). */
    State.User authenticate(String userID, String password) {
        State.User user = state.user(userID);
        State.User owner = state.tokenUser(password);
        boolean ok = user != null && (owner != null && owner.userID.equals(userID)
                || "33".equals(user.accountSrc) && user.uuid.equals(password));
        return ok ? user : null;
    }

    /** A session that bound its JID replaces an earlier one with the same JID. */
    void bound(XmppSession session) {
        XmppSession old = sessions.put(session.jid(), session);
        if (old != null) {
            old.close();
        }
    }

    void ended(XmppSession session) {
        if (session.jid() != null) {
            sessions.remove(session.jid(), session);
        }
    }

    /** A stanza from a bound session, with its from set to the session's JID. */
    void stanza(XmppSession from, Element stanza) {
        stanza.attributes.put("from", from.jid());
        String to = stanza.attr("to");
        String type = stanza.attr("type");
        boolean iq = stanza.name.equals("iq");
        if (stanza.name.equals("presence")) {
            from.presence(type, stanza.attr("deviceID"));
        }
        if (to == null || to.equals(domain())) {
            Element ping = iq ? stanza.child("ping") : null;
            if (ping != null && ping.namespace().equals("urn:xmpp:ping") && "get".equals(type)) {
                from.send(new Element("iq").set("type", "result").set("id", stanza.attr("id")).set("from", domain())
                        .set("to", from.jid()).toXml());
            } else if (iq && ("get".equals(type) || "set".equals(type))) {
                // Any other get or set IQ to the domain, or with no to, is refused with
                // feature-not-implemented. An XMPP server keeping the core rules answers an IQ
                // whose child it does not understand with service-unavailable.
                bounce(from, stanza, "feature-not-implemented");
            }
            return;
        }
        String bare = to.contains("/") ? to.substring(0, to.indexOf('/')) : to;
        if (bare.equals(serviceJid())) {
            service(from, stanza);
            return;
        }
        List<XmppSession> targets = new ArrayList<>();
        XmppSession full = sessions.get(to);
        if (full != null) {
            targets.add(full);
        } else if (!iq && (stanza.name.equals("message") || to.equals(bare)) && bare.endsWith("@" + domain())) {
            targets = sessions(bare.substring(0, bare.indexOf('@')));
        }
        if (targets.isEmpty() && !stanza.name.equals("presence")) {
            bounce(from, stanza, "service-unavailable");
        }
        String xml = stanza.toXml();
        targets.forEach(t -> t.send(xml));
    }

    private void service(XmppSession from, Element stanza) {
        String type = stanza.attr("type");
        Element payload;
        String command;
        if (stanza.name.equals("iq") && ("get".equals(type) || "set".equals(type))) {
            payload = stanza.child("query");
            command = payload == null ? null : payload.attr("item");
            if (command != null && command.contains(":")) {
                resultNamespace = command.substring(0, command.indexOf(':') + 1) + "im";
            }
            if (command == null) {
                bounce(from, stanza, "feature-not-implemented");
                return;
            }
        } else if (stanza.name.equals("message") && !"error".equals(type)) {
            payload = stanza.child("body");
            command = type == null ? "normal" : type;
        } else {
            return;
        }
        ServiceRequest request = new ServiceRequest(this, from, stanza.name.equals("iq"), type, command, stanza.attr("id"),
                payload == null ? "" : payload.text.toString());
        String key = from.userID() + "\n" + stanza.name + "\n" + request.id();
        List<String> earlier = request.id() == null ? null : answered.get(key);
        if (earlier != null) {
            earlier.forEach(from::send);
            return;
        }
        Handler handler = (request.isQuery() ? queries : commands).get(request.isQuery() ? command.substring(command.lastIndexOf(':') + 1) : command);
        Object answer;
        try {
            if (handler == null) {
                answer = error(404, "Unknown command: " + command, 0);
            } else if (request.body() == null) {
                answer = error(400, "The body is no JSON object", 0);
            } else {
                answer = handler.handle(request);
            }
        } catch (Exception e) {
            answer = error(500, String.valueOf(e), 0);
        }
        if (answer != null) {
            request.answer(answer);
        }
        if (request.id() != null) {
            answered.put(key, request.sent());
        }
    }

    /** Answers a stanza that cannot be delivered or served with a stanza error. */
    private void bounce(XmppSession from, Element stanza, String condition) {
        String type = stanza.attr("type");
        if ("error".equals(type) || "result".equals(type)) {
            return;
        }
        Element error = new Element("error").set("type", "cancel").add(new Element(condition).set("xmlns", STANZAS));
        from.send(new Element(stanza.name).set("type", "error").set("id", stanza.attr("id")).set("from", stanza.attr("to"))
                .set("to", from.jid()).add(error).toXml());
    }
}
