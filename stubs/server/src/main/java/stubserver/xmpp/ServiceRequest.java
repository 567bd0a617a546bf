// Part of the backend stand-in's XMPP server: one query or command sent to service@<domain>, as a
// handler sees it (sender, id, command, JSON body), with the means to answer it.
package stubserver.xmpp;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ServiceRequest {
    private final XmppServer server;
    private final XmppSession session;
    private final boolean query;
    private final String type;
    private final String command;
    private final String id;
    private final Map<String, Object> body;
    private final List<String> sent = new ArrayList<>();

    ServiceRequest(XmppServer server, XmppSession session, boolean query, String type, String command, String id, String json) {
        this.server = server;
        this.session = session;
        this.query = query;
        this.type = type;
        this.command = command;
        this.id = id;
        Map<String, Object> map = null;
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonObject()) {
                map = XmppServer.GSON.fromJson(element, new TypeToken<Map<String, Object>>() { }.getType());
            }
        } catch (RuntimeException e) {
            // no JSON
        }
        this.body = map;
    }

    public XmppServer server() {
        return server;
    }

    /** The sender's userID. */
    public String userID() {
        return session.userID();
    }

    /** The sender's full JID. */
    public String jid() {
        return session.jid();
    }

    /** The stanza id (the SDK's transID). */
    public String id() {
        return id;
    }

    /** True for an IQ query, false for a message command. */
    public boolean isQuery() {
        return query;
    }

    /** The query's item or the message's type. */
    public String command() {
        return command;
    }

    /** "get" or "set" for a query; the message type for a command. */
    public String type() {
        return type;
    }

    /** The JSON body as a map (whole numbers as Long), or null when it is no JSON object. */
    public Map<String, Object> body() {
        return body;
    }

    /** Answers with the request's id. */
    public void answer(Object answer) {
        answer(id, answer);
    }

    /**
     * Answers with the given id (a streamed answer uses the request's id followed by a suffix): an
     * IQ result {@code <result xmlns="PREFIX:im" item=COMMAND>JSON</result>} for a query (the
     * namespace that the SDK's IQ provider registers, named after the items' "PREFIX:iq:NAME"), a
     * message of the request's type with the JSON body for a command.
     */
    public synchronized void answer(String answerId, Object answer) {
        Element reply;
        if (query) {
            reply = new Element("iq").set("type", "result")
                    .add(new Element("result").set("xmlns", server.resultNamespace()).set("item", command).text(XmppServer.json(answer)));
        } else {
            reply = new Element("message").set("type", type).add(new Element("body").text(XmppServer.json(answer)));
        }
        reply.set("id", answerId).set("from", server.serviceJid()).set("to", session.jid());
        String xml = reply.toXml();
        sent.add(xml);
        session.send(xml);
    }

    synchronized List<String> sent() {
        return new ArrayList<>(sent);
    }
}
