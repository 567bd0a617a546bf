// Part of the backend stand-in: the IM REST API, POST /rest with "Command: <command>" and a Bearer
// token, a JSON object in and out. The IM area registers its commands here.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RestRoutes implements StubServer.Area {

    /** One IM REST command: the caller's userID and the request body give the answer body. */
    public interface Command {
        Map<String, Object> handle(String userID, Map<String, Object> body) throws Exception;
    }

    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private State state;

    public void register(String command, Command handler) {
        commands.put(command, handler);
    }

    @Override
    public void register(StubServer server) {
        state = server.state();
        server.route("/rest", this::rest);
    }

    private void rest(HttpExchange ex) throws Exception {
        if (!Http.post(ex)) {
            return;
        }
        State.User user = Auth.bearer(ex, state);
        if (user == null) {
            return;
        }
        String name = ex.getRequestHeaders().getFirst("Command");
        Command command = name == null ? null : commands.get(name);
        JsonObject body = Http.json(ex);
        if (command == null) {
            Http.sendJson(ex, 404, Http.result(404, "Unknown command: " + name));
        } else if (body == null) {
            Http.sendJson(ex, 400, Http.result(400, "Body must be a JSON object"));
        } else {
            Map<String, Object> map = Http.GSON.fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
            Http.sendJson(ex, 200, command.handle(user.userID, map));
        }
    }
}
