// Part of the backend stand-in's XMPP server: one client connection, on its own thread. It opens
// the stream, requires STARTTLS (TLS 1.2 with the stand-in's server certificate), takes SASL PLAIN,
// binds the resource the client asks for, then hands each stanza to the server until the client
// closes the stream.
package stubserver.xmpp;

import com.ctc.wstx.stax.WstxInputFactory;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.net.ssl.SSLSocket;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import stubserver.State;
import stubserver.Tls;

public final class XmppSession {
    private static final XMLInputFactory FACTORY = new WstxInputFactory();

    static {
        FACTORY.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
        FACTORY.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    }

    private final XmppServer server;
    private final Object writeLock = new Object();
    private Socket socket;
    private Writer writer;
    private XMLStreamReader reader;
    private boolean closed;
    private volatile String userID;
    private volatile String jid;
    private volatile String deviceID;
    private volatile boolean available;

    XmppSession(XmppServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    public String userID() {
        return userID;
    }

    /** The bound full JID, e.g. "alice@im.example.test/res". */
    public String jid() {
        return jid;
    }

    /** The deviceID attribute of the last presence. */
    public String deviceID() {
        return deviceID;
    }

    /** True after an available presence, until an unavailable one. */
    public boolean available() {
        return available;
    }

    void run() {
        try {
            open("<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>");
            Element element = next();
            if (element == null || !element.name.equals("starttls")) {
                return;
            }
            send("<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
            SSLSocket tls = (SSLSocket) Tls.serverContext().getSocketFactory()
                    .createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
            tls.setUseClientMode(false);
            tls.setEnabledProtocols(new String[]{"TLSv1.2"});
            tls.startHandshake();
            synchronized (writeLock) {
                socket = tls;
            }
            open("<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>");
            while (userID == null) {
                element = next();
                if (element == null) {
                    return;
                }
                if (element.name.equals("auth")) {
                    authenticate(element);
                }
            }
            open("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>");
            while (jid == null) {
                element = next();
                if (element == null) {
                    return;
                }
                if (element.name.equals("iq") && element.child("bind") != null) {
                    bind(element);
                }
            }
            while ((element = next()) != null) {
                server.stanza(this, element);
            }
        } catch (Exception e) {
            // the client went away or broke the stream
        } finally {
            server.ended(this);
            close();
        }
    }

    /** Sends the stanza, or nothing when the connection is gone. */
    void send(String xml) {
        synchronized (writeLock) {
            if (closed) {
                return;
            }
            try {
                writer.write(xml);
                writer.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    void presence(String type, String device) {
        if (type == null || type.equals("unavailable")) {
            available = type == null;
            if (device != null) {
                deviceID = device;
            }
        }
    }

    /** Ends the stream and the connection (as when the server drops the client). */
    public void close() {
        synchronized (writeLock) {
            if (closed) {
                return;
            }
            if (writer != null) {
                try {
                    writer.write("</stream:stream>");
                    writer.flush();
                } catch (IOException e) {
                    // closing anyway
                }
            }
            closed = true;
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    /** Reads up to the client's stream header, then answers with the server's and its features. */
    private void open(String features) throws IOException, XMLStreamException {
        synchronized (writeLock) {
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }
        reader = FACTORY.createXMLStreamReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        while (reader.next() != XMLStreamConstants.START_ELEMENT) {
            // the XML declaration and whitespace
        }
        send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
                + UUID.randomUUID() + "' from='" + server.domain() + "' version='1.0' xml:lang='en'><stream:features>"
                + features + "</stream:features>");
    }

    /** The next top-level element, or null when the client ends the stream. */
    private Element next() throws XMLStreamException {
        while (true) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                return Element.read(reader);
            }
            if (event == XMLStreamConstants.END_ELEMENT || event == XMLStreamConstants.END_DOCUMENT) {
                return null;
            }
        }
    }

    /** SASL PLAIN: "authzid NUL userID NUL password"; a failure leaves the stream open for another try. */
    private void authenticate(Element auth) {
        State.User user = null;
        if ("PLAIN".equals(auth.attr("mechanism"))) {
            try {
                String[] parts = new String(Base64.getDecoder().decode(auth.text.toString().trim()), StandardCharsets.UTF_8).split("\0", -1);
                user = parts.length == 3 ? server.authenticate(parts[1], parts[2]) : null;
            } catch (IllegalArgumentException e) {
                // not Base64
            }
        }
        if (user == null) {
            send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
        } else {
            userID = user.userID;
            send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
        }
    }

    private void bind(Element iq) {
        Element resource = iq.child("bind").child("resource");
        String res = resource == null ? "" : resource.text.toString().trim();
        jid = userID + "@" + server.domain() + "/" + (res.isEmpty() ? UUID.randomUUID().toString() : res);
        server.bound(this);
        send(new Element("iq").set("type", "result").set("id", iq.attr("id")).set("to", jid)
                .add(new Element("bind").set("xmlns", "urn:ietf:params:xml:ns:xmpp-bind").add(new Element("jid").text(jid)))
                .toXml());
    }
}
