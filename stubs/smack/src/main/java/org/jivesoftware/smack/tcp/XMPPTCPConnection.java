// Stand-in for Smack's XMPPTCPConnection (patched Smack 4.4 fork): only the members 003_im calls.
package org.jivesoftware.smack.tcp;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaParser;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.jxmpp.jid.impl.JidCreate;

/**
 * XMPP over TCP with STARTTLS. connect() opens the socket to the configured host and port, opens
 * the stream, negotiates STARTTLS with the configured SSLContext, protocols, ciphers, trust
 * manager and hostname verifier (checked against the XMPP service domain), and reads the SASL
 * mechanisms. login() authenticates (SASL), restarts the stream and binds the configured resource
 * (RFC 6120 resource binding; no legacy session request), then a reader thread delivers incoming
 * stanzas. Both wait at most the reply timeout for each server answer. disconnect() sends
 * unavailable presence and closes the stream.
 */
public class XMPPTCPConnection extends AbstractXMPPConnection {
    private static final Logger LOGGER = Logger.getLogger(XMPPTCPConnection.class.getName());
    private static final String STREAMS = "http://etherx.jabber.org/streams";

    private final XMPPTCPConnectionConfiguration config;
    private final Object lock = new Object();
    private final Object writeLock = new Object();
    private Socket socket;
    private Thread readerThread;
    private Writer writer;
    private XmlPullParser parser;
    private List<String> mechanisms = new ArrayList<>();

    public XMPPTCPConnection(XMPPTCPConnectionConfiguration config) {
        this.config = config;
    }

    public XMPPTCPConnectionConfiguration getConfiguration() {
        return config;
    }

    /** Stream management (XEP-0198) is not done by the stand-in; callers only switch it off. */
    public void setUseStreamManagement(boolean useStreamManagement) {
    }

    /** See setUseStreamManagement. */
    public void setUseStreamManagementResumption(boolean useResumption) {
    }

    /** See setUseStreamManagement. */
    public static void setUseStreamManagementDefault(boolean useStreamManagement) {
    }

    /** See setUseStreamManagement. */
    public void setPreferredResumptionTime(int seconds) {
    }

    @Override
    public synchronized XMPPTCPConnection connect() throws SmackException, IOException, XMPPException, InterruptedException {
        if (connected) {
            throw new SmackException.AlreadyConnectedException();
        }
        notifyConnectionListeners(l -> l.connecting(this));
        String host = config.host != null ? config.host : config.xmppDomain.toString();
        Socket plain = new Socket();
        synchronized (lock) {
            socket = plain;
        }
        try {
            try {
                plain.connect(new InetSocketAddress(host, config.port), (int) getReplyTimeout());
            } catch (IOException e) {
                throw new SmackException.ConnectionException("The following address failed: '" + host + ":" + config.port
                        + "' failed because: " + e, e);
            }
            plain.setSoTimeout((int) getReplyTimeout());
            openStream(plain);
            if (readElement().child("starttls") == null) {
                throw new SmackException("STARTTLS is required by the client but not offered by the server");
            }
            send("<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
            if (!readElement().name.equals("proceed")) {
                throw new SmackException("The server refused STARTTLS");
            }
            SSLSocket tls = startTls(plain);
            synchronized (lock) {
                if (socket != plain) {
                    throw new SmackException.NotConnectedException();
                }
                socket = tls;
            }
            openStream(tls);
            Node offered = readElement().child("mechanisms");
            mechanisms = new ArrayList<>();
            for (Node mechanism : offered == null ? new ArrayList<Node>() : offered.children) {
                mechanisms.add(mechanism.text.toString().trim());
            }
        } catch (SocketTimeoutException e) {
            abort();
            throw noResponse();
        } catch (SmackException | IOException | XMPPException e) {
            abort();
            throw e;
        }
        connected = true;
        notifyConnectionListeners(l -> l.connected(this));
        return this;
    }

    /**
     * A SASL failure leaves the stream connected but not authenticated (SASLErrorException); any
     * other failure closes it.
     */
    @Override
    public synchronized void login() throws XMPPException, SmackException, IOException, InterruptedException {
        if (!connected) {
            throw new SmackException.NotConnectedException();
        }
        if (authenticated) {
            throw new SmackException.AlreadyLoggedInException();
        }
        SASLMechanism mechanism = SASLAuthentication.selectMechanism(mechanisms);
        Socket current;
        synchronized (lock) {
            current = socket;
        }
        try {
            byte[] response = mechanism.getAuthenticationText(config.username, config.password);
            send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='" + mechanism.getName() + "'>"
                    + Base64.getEncoder().encodeToString(response) + "</auth>");
            Node answer = readElement();
            if (!answer.name.equals("success")) {
                throw new SASLErrorException(mechanism.getName(), condition(answer, "not-authorized"));
            }
            openStream(current);
            readElement();
            String resource = config.resource == null || config.resource.isEmpty() ? "" : "<resource>"
                    + config.resource.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</resource>";
            send("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>" + resource + "</bind></iq>");
            Node result = readElement();
            Node bind = result.child("bind");
            Node jid = bind == null ? null : bind.child("jid");
            if (!"result".equals(result.type) || jid == null) {
                throw new SmackException("Resource binding failed: " + condition(result.child("error"), "no jid"));
            }
            user = JidCreate.entityFullFrom(jid.text.toString().trim());
            current.setSoTimeout(0);
        } catch (SASLErrorException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            abort();
            throw noResponse();
        } catch (SmackException | IOException | XMPPException e) {
            abort();
            throw e;
        }
        authenticated = true;
        startReader(current, parser);
        notifyConnectionListeners(l -> l.authenticated(this, false));
    }

    @Override
    public void disconnect() {
        disconnects.incrementAndGet();
        boolean wasConnected = connected;
        boolean wasAuthenticated = authenticated;
        Thread reader;
        synchronized (lock) {
            reader = readerThread;
        }
        Socket closing = detach(null);
        if (closing == null) {
            return;
        }
        if (wasConnected) {
            try {
                send((wasAuthenticated ? "<presence type='unavailable'/>" : "") + "</stream:stream>");
            } catch (IOException e) {
                LOGGER.log(Level.FINE, "closing the stream failed", e);
            }
            if (reader != null && reader != Thread.currentThread()) {
                try {
                    reader.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        closeQuietly(closing);
        if (wasConnected) {
            notifyConnectionListeners(ConnectionListener::connectionClosed);
        }
    }

    @Override
    public void sendStanza(Stanza stanza) throws SmackException.NotConnectedException {
        if (!connected) {
            throw new SmackException.NotConnectedException();
        }
        try {
            // Written on the caller's thread under writeLock, so this blocks until the socket
            // takes the bytes; Smack's XMPPTCPConnection queues the stanza for its writer thread
            // instead.
            send(stanza.toXML(null).toString());
        } catch (IOException e) {
            throw new SmackException.NotConnectedException();
        }
    }

    private SSLSocket startTls(Socket plain) throws IOException {
        SSLContext context;
        try {
            context = config.sslContextFactory != null ? config.sslContextFactory.createSslContext() : null;
            if (context == null) {
                context = SSLContext.getInstance("TLS");
                context.init(null, config.customX509TrustManager == null ? null
                        : new TrustManager[]{config.customX509TrustManager}, null);
            }
        } catch (GeneralSecurityException e) {
            throw new SSLException(e);
        }
        String domain = config.xmppDomain.toString();
        SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(plain, domain, plain.getPort(), true);
        if (config.enabledSSLProtocols != null) {
            tls.setEnabledProtocols(config.enabledSSLProtocols);
        }
        if (config.enabledSSLCiphers != null) {
            List<String> supported = Arrays.asList(tls.getSupportedCipherSuites());
            tls.setEnabledCipherSuites(Arrays.stream(config.enabledSSLCiphers).filter(supported::contains).toArray(String[]::new));
        }
        tls.startHandshake();
        SSLSession session = tls.getSession();
        if (config.sslContextFactory != null && config.customX509TrustManager != null) {
            Certificate[] chain = session.getPeerCertificates();
            String suite = session.getCipherSuite();
            int with = suite.indexOf("_WITH_");
            try {
                config.customX509TrustManager.checkServerTrusted(Arrays.copyOf(chain, chain.length, X509Certificate[].class),
                        with > 4 ? suite.substring(4, with) : "UNKNOWN");
            } catch (GeneralSecurityException e) {
                throw new SSLPeerUnverifiedException("Server certificate not trusted: " + e);
            }
        }
        if (config.hostnameVerifier != null && !config.hostnameVerifier.verify(domain, session)) {
            throw new SSLPeerUnverifiedException("Hostname verification of certificate failed. Certificate does not authenticate " + domain);
        }
        return tls;
    }

    /** Sends the stream header and reads up to the server's stream start tag. */
    private void openStream(Socket s) throws IOException {
        synchronized (writeLock) {
            writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
        }
        send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='" + STREAMS + "' to='"
                + config.xmppDomain + "' version='1.0' xml:lang='en'>");
        try {
            parser = new XmlPullParser(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            XmlPullParser.Event event;
            do {
                event = parser.next();
                if (event == XmlPullParser.Event.END_DOCUMENT) {
                    throw new IOException("The server closed the connection");
                }
            } while (event != XmlPullParser.Event.START_ELEMENT);
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    /** The next top-level element of the stream during negotiation. */
    private Node readElement() throws IOException, SmackException, XMPPException {
        try {
            while (true) {
                XmlPullParser.Event event = parser.next();
                if (event == XmlPullParser.Event.START_ELEMENT) {
                    Node node = Node.read(parser);
                    if (node.name.equals("error") && STREAMS.equals(node.namespace)) {
                        throw streamError(node);
                    }
                    return node;
                }
                if (event == XmlPullParser.Event.END_ELEMENT || event == XmlPullParser.Event.END_DOCUMENT) {
                    throw new SmackException("The server closed the stream");
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private void startReader(Socket s, XmlPullParser p) {
        Thread reader = new Thread(() -> readStanzas(s, p), "Smack Reader (" + user + ")");
        reader.setDaemon(true);
        synchronized (lock) {
            readerThread = reader;
        }
        reader.start();
    }

    /** Runs on the reader thread until the stream ends; an end that disconnect() did not cause is reported. */
    private void readStanzas(Socket s, XmlPullParser p) {
        Exception failure;
        try {
            while (true) {
                XmlPullParser.Event event = p.next();
                if (event == XmlPullParser.Event.START_ELEMENT) {
                    if (p.getName().equals("error") && STREAMS.equals(p.getNamespace())) {
                        throw streamError(Node.read(p));
                    }
                    Stanza stanza = StanzaParser.parse(p);
                    if (stanza != null) {
                        processStanza(stanza);
                    }
                } else if (event == XmlPullParser.Event.END_ELEMENT || event == XmlPullParser.Event.END_DOCUMENT) {
                    throw new SmackException("The server closed the stream");
                }
            }
        } catch (Exception e) {
            failure = e;
        }
        if (detach(s) != null) {
            closeQuietly(s);
            Exception error = failure;
            notifyConnectionListeners(l -> l.connectionClosedOnError(error));
        }
    }

    private void send(String xml) throws IOException {
        synchronized (writeLock) {
            writer.write(xml);
            writer.flush();
        }
    }

    /** Takes the socket out of use (the given one, or any when null); null when it is already gone. */
    private Socket detach(Socket expected) {
        synchronized (lock) {
            Socket s = socket;
            if (s == null || (expected != null && s != expected)) {
                return null;
            }
            socket = null;
            connected = false;
            authenticated = false;
            return s;
        }
    }

    private void abort() {
        Socket s = detach(null);
        if (s != null) {
            closeQuietly(s);
        }
    }

    private SmackException.NoResponseException noResponse() {
        return new SmackException.NoResponseException("No response received within reply timeout. Timeout was "
                + getReplyTimeout() + "ms");
    }

    private static XMPPException.StreamErrorException streamError(Node error) {
        Node text = error.child("text");
        return new XMPPException.StreamErrorException(condition(error, "undefined-condition")
                + (text == null ? "" : " - " + text.text.toString().trim()));
    }

    /** Name of the first child other than text, e.g. "not-authorized". */
    private static String condition(Node node, String otherwise) {
        if (node != null) {
            for (Node child : node.children) {
                if (!child.name.equals("text")) {
                    return child.name;
                }
            }
        }
        return otherwise;
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            LOGGER.log(Level.FINE, "closing the socket failed", e);
        }
    }

    /** A negotiation element read whole: name, namespace, type attribute, children and text. */
    private static final class Node {
        final String name;
        final String namespace;
        final String type;
        final List<Node> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        private Node(XmlPullParser p) {
            name = p.getName();
            namespace = p.getNamespace();
            type = p.getAttributeValue("", "type");
        }

        static Node read(XmlPullParser p) throws XmlPullParserException, IOException {
            Node node = new Node(p);
            int depth = p.getDepth();
            while (true) {
                XmlPullParser.Event event = p.next();
                if (event == XmlPullParser.Event.START_ELEMENT) {
                    node.children.add(read(p));
                } else if (event == XmlPullParser.Event.TEXT_CHARACTERS) {
                    node.text.append(p.getText());
                } else if (event == XmlPullParser.Event.END_ELEMENT && p.getDepth() == depth) {
                    return node;
                } else if (event == XmlPullParser.Event.END_DOCUMENT) {
                    throw new IOException("The server closed the connection");
                }
            }
        }

        Node child(String childName) {
            for (Node child : children) {
                if (child.name.equals(childName)) {
                    return child;
                }
            }
            return null;
        }
    }
}
