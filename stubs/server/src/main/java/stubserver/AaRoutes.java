// Part of the backend stand-in: the AA server (licence check, which always refuses, and user tokens).
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class AaRoutes implements StubServer.Area {
    private State state;

    @Override
    public void register(StubServer server) {
        state = server.state();
        server.route("/oauth2/getCredentialsByLic", this::credentialsByLic);
        server.route("/oauth2/getUserTokenBasic", this::userTokenBasic);
    }

    /** No licence key is ever accepted. */
    private void credentialsByLic(HttpExchange ex) throws Exception {
        if (Http.post(ex)) {
            Http.body(ex);
            Http.sendJson(ex, 200, Http.result(4001, "Invalid license key"));
        }
    }

    private void userTokenBasic(HttpExchange ex) throws Exception {
        State.Data d = state.data();
        if (!Http.post(ex) || !Auth.signed(ex, d.sTuneClientID, d.sTuneClientSecret)) {
            return;
        }
        JsonObject req = Http.json(ex);
        State.User user = state.user(Http.string(req, "userID"), Http.string(req, "uuid"));
        if (user == null) {
            Http.sendJson(ex, 200, Http.result(1001, "Unknown user"));
            return;
        }
        Map<String, Object> res = Http.result(0, "OK");
        res.put("accessToken", state.issueToken(user));
        Http.sendJson(ex, 200, res);
    }
}
