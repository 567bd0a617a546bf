// Stand-in for the SDK's backend servers, which cannot be had: one program on loopback ports with
// an HTTP and an HTTPS listener (same routes), an XMPP listener and a DNS responder, over in-memory
// state from data.json. Each area registers its routes itself; a new area is one more entry in start()'s list.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.im.Channels;
import stubserver.im.Messages;
import stubserver.im.Users;
import stubserver.xmpp.XmppServer;

public class StubServer {

    /** An area of the backend: registers its routes (and whatever else it serves) on start. */
    public interface Area {
        void register(StubServer server) throws Exception;
    }

    /** Handles one exchange; the exchange is closed afterwards, and an exception answers 500. */
    public interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final RestRoutes rest = new RestRoutes();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private HttpsServer https;
    private DnsResponder dns;
    private XmppServer xmpp;
    private State state;
    private final Channels channels = new Channels();
    private final Messages messages = new Messages();
    private final Users users = new Users();
    private final CallRoutes calls = new CallRoutes();

    private StubServer() {
    }

    /** Starts on free loopback ports with the data file. */
    public static StubServer start() throws Exception {
        return start(0, 0);
    }

    /** Starts on the given loopback ports (0 = a free one) with the data file. */
    public static StubServer start(int httpPort, int httpsPort) throws Exception {
        StubServer server = new StubServer();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server.http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        // the SDK drops ":443" from its storage and IM API URLs, so a free port must not begin with 443
        while (httpPort == 0 && String.valueOf(server.http.getAddress().getPort()).startsWith("443")) {
            server.http.stop(0);
            server.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        }
        server.https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(Tls.serverContext()));
        server.state = new State(State.load(), server.httpUrl());
        server.xmpp = new XmppServer(httpPort == 0 ? 0 : server.state.data().xmppPort);
        for (Area area : List.of(new AaRoutes(), new ApiRoutes(), new CaRoutes(), new StorageRoutes(), server.rest, server.xmpp,
                server.channels, server.messages, server.users, server.calls)) {
            area.register(server);
        }
        for (HttpServer listener : List.of(server.http, server.https)) {
            listener.createContext("/", server::dispatch);
            listener.setExecutor(server.executor);
            listener.start();
        }
        server.dns = new DnsResponder(server.state);
        return server;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        dns.stop();
        xmpp.stop();
        executor.shutdownNow();
    }

    /**
     * Serves a path on both listeners: an exact path, or every path under it when it ends with "/"
     * (the longest such prefix wins).
     */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void dispatch(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Handler handler = routes.get(path);
            String best = "";
            for (String prefix : routes.keySet()) {
                if (handler == null && prefix.endsWith("/") && path.startsWith(prefix) && prefix.length() > best.length()) {
                    best = prefix;
                }
            }
            if (handler == null && !best.isEmpty()) {
                handler = routes.get(best);
            }
            if (handler == null) {
                Http.sendJson(ex, 404, Http.result(404, "Not found"));
            } else {
                handler.handle(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Http.sendJson(ex, 500, Http.result(500, String.valueOf(e)));
            } catch (Exception ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    public State state() {
        return state;
    }

    /** The IM REST command registry (POST /rest). */
    public RestRoutes rest() {
        return rest;
    }

    /** The XMPP server: its sessions, and the service@<domain> query and command registry. */
    public XmppServer xmpp() {
        return xmpp;
    }

    /** The IM channels: channels, members and their settings. */
    public Channels channels() {
        return channels;
    }

    /** The IM messages of the channels. */
    public Messages messages() {
        return messages;
    }

    /** The IM users' profiles and devices, and the meetings. */
    public Users users() {
        return users;
    }

    /** The call web API's state: group calls, block lists, call records, quality reports, device configs. */
    public CallRoutes calls() {
        return calls;
    }

    /** e.g. "http://127.0.0.1:40123": the AA, API, CA and storage base URL. */
    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String httpsUrl() {
        return "https://" + httpsHostPort();
    }

    /** e.g. "127.0.0.1:40124": the context domain. */
    public String httpsHostPort() {
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    /** The loopback address the DNS responder listens on (port 53), e.g. "127.0.0.2". */
    public String dnsAddress() {
        return dns.address().getHostAddress();
    }

    /** What a successful licence check would give, by the Credentials field names. */
    public Map<String, Object> credentialValues() {
        State.Data d = state.data();
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("brandID", d.brandID);
        values.put("baseEndpoint", httpUrl());
        values.put("contextEndpoint", httpsHostPort());
        values.put("contextDomain", httpsHostPort());
        values.put("clientID", d.clientID);
        values.put("clientSecret", d.clientSecret);
        values.put("sTuneClientID", d.sTuneClientID);
        values.put("sTuneClientSecret", d.sTuneClientSecret);
        values.put("imAPIID", d.imAPIID);
        values.put("imAPISecret", d.imAPISecret);
        values.put("imAccess", d.imAccess);
        values.put("callAccess", d.callAccess);
        values.put("sTuneAccess", d.sTuneAccess);
        values.put("sVideoAccess", d.sVideoAccess);
        return values;
    }

    /** Standalone run on the data file's ports: {@code mvn -q -B -f stubs/server/pom.xml compile exec:java}. */
    public static void main(String[] args) throws Exception {
        State.Data d = State.load();
        StubServer server = start(d.httpPort, d.httpsPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("HTTP  (AA, API, CA, storage, IM REST): " + server.httpUrl());
        System.out.println("HTTPS (same routes, context domain):   " + server.httpsUrl());
        System.out.println("DNS   (SRV _xmpp-client._tcp." + d.xmppDomain + "): " + server.dnsAddress() + ":53");
        System.out.println("XMPP  (STARTTLS, " + d.xmppDomain + "):    127.0.0.1:" + server.xmpp.port());
        new CountDownLatch(1).await();
    }
}
