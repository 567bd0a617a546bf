// Part of the backend stand-in's XMPP server: the IM users' profiles and devices, the plus menus, the server capability and the
// meetings, with the commands and queries that the SDK sends for them.
package stubserver.im;

import stubserver.StubServer;

public class Users implements StubServer.Area {

    @Override
    public void register(StubServer server) {
    }
}
