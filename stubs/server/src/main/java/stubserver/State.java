// Stand-in for the backend's data store: users, issued tokens, push keys and stored objects, in
// memory, loaded from data.json beside this class.
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class State {

    /** The data file's content; field names are its keys. */
    public static class Data {
        public String brandID;
        public String clientID;
        public String clientSecret;
        public String sTuneClientID;
        public String sTuneClientSecret;
        public String imAPIID;
        public String imAPISecret;
        public int imAccess;
        public int callAccess;
        public int sTuneAccess;
        public int sVideoAccess;
        public String xmppDomain;
        public String sipDomain;
        public long tokenLifetimeSeconds;
        public String caName;
        public String storageEndpoint;
        public List<String> pixEndpoints = new ArrayList<>();
        public int httpPort;
        public int httpsPort;
        public int xmppPort;
        public List<User> users = new ArrayList<>();
    }

    /** A user record; xmppServer, xmppApiServer, storageApiServer and storageEndpoint are filled at start. */
    public static class User {
        public String userID;
        public String uuid;
        public String semiUID;
        public String phoneNumber;
        public String email;
        public String accountSrc;
        public String deviceID;
        public String sipServer;
        public String sipAccount;
        public String sipPassword;
        public String xmppServer;
        public String xmppApiServer;
        public String storageApiServer;
        public String storageEndpoint;
        public String corpID;
        public String userType;
        public List<String> videoServers = new ArrayList<>();
        public List<String> binds = new ArrayList<>();
    }

    public static class Token {
        public final String userID;
        public final String deviceID;
        public final long expiresAtMillis;

        Token(String userID, String deviceID, long expiresAtMillis) {
            this.userID = userID;
            this.deviceID = deviceID;
            this.expiresAtMillis = expiresAtMillis;
        }
    }

    public static class StoredObject {
        public final byte[] data;
        public final String contentType;

        StoredObject(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    private final Data data;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, List<String>> pushKeys = new ConcurrentHashMap<>();
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private volatile long tokenLifetimeSeconds;
    private volatile int xmppPort;
    private volatile boolean badCaSignature;
    private volatile boolean chunkedObjects;

    State(Data data, String httpUrl) {
        this.data = data;
        this.tokenLifetimeSeconds = data.tokenLifetimeSeconds;
        this.xmppPort = data.xmppPort;
        for (User user : data.users) {
            user.xmppServer = data.xmppDomain;
            user.xmppApiServer = httpUrl;
            user.storageApiServer = httpUrl;
            user.storageEndpoint = data.storageEndpoint;
            users.put(user.userID, user);
        }
    }

    static Data load() throws IOException {
        try (Reader reader = new InputStreamReader(State.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Data.class);
        }
    }

    public Data data() {
        return data;
    }

    public Collection<User> users() {
        return Collections.unmodifiableCollection(users.values());
    }

    public User user(String userID) {
        return userID == null ? null : users.get(userID);
    }

    /** The user with this userID and uuid, or null. */
    public User user(String userID, String uuid) {
        User user = user(userID);
        return user != null && user.uuid.equals(uuid) ? user : null;
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phoneNumber.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** Issues a JWT-shaped token for the user and remembers it until it expires. */
    public String issueToken(User user) {
        long now = System.currentTimeMillis();
        long exp = now / 1000 + tokenLifetimeSeconds;
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("sub", user.userID);
        payload.put("iat", now / 1000);
        payload.put("exp", exp);
        payload.put("jti", UUID.randomUUID().toString());
        payload.put("deviceID", user.deviceID);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String body = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(new Gson().toJson(payload).getBytes(StandardCharsets.UTF_8));
        String token = body + "." + b64.encodeToString(Auth.hmac(data.sTuneClientSecret, body));
        tokens.put(token, new Token(user.userID, user.deviceID, exp * 1000));
        return token;
    }

    /** The user an issued, unexpired token belongs to, or null. */
    public User tokenUser(String token) {
        Token t = token == null ? null : tokens.get(token);
        return t != null && t.expiresAtMillis > System.currentTimeMillis() ? users.get(t.userID) : null;
    }

    public Map<String, Token> tokens() {
        return Collections.unmodifiableMap(tokens);
    }

    public void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** Stores a push key; cleanOld replaces the user's earlier keys. */
    public void addPushKey(String userID, String key, boolean cleanOld) {
        List<String> keys = pushKeys.computeIfAbsent(userID, id -> Collections.synchronizedList(new ArrayList<>()));
        synchronized (keys) {
            if (cleanOld) {
                keys.clear();
            }
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
    }

    public List<String> pushKeys(String userID) {
        List<String> keys = pushKeys.get(userID);
        return keys == null ? List.of() : List.copyOf(keys);
    }

    /** Stored objects by their decoded URL path, e.g. "/objects/127.0.0.1/owner/dir/file.txt". */
    public Map<String, StoredObject> objects() {
        return objects;
    }

    void putObject(String path, byte[] bytes, String contentType) {
        objects.put(path, new StoredObject(bytes, contentType));
    }

    public int xmppPort() {
        return xmppPort;
    }

    /** The port the DNS SRV answer names. */
    public void setXmppPort(int port) {
        xmppPort = port;
    }

    public boolean badCaSignature() {
        return badCaSignature;
    }

    /** When set, the CA zip carries a signature that does not match its certificate. */
    public void setBadCaSignature(boolean bad) {
        badCaSignature = bad;
    }

    public boolean chunkedObjects() {
        return chunkedObjects;
    }

    /** When set, objects are sent in chunks, without a Content-Length. */
    public void setChunkedObjects(boolean chunked) {
        chunkedObjects = chunked;
    }
}
