// Part of the backend stand-in's XMPP server: the IM channels: channels, members, roles, preferences, profiles and read times, with the
// channel commands and queries that the SDK sends to service@<domain>.
package stubserver.im;

import stubserver.StubServer;

public class Channels implements StubServer.Area {

    @Override
    public void register(StubServer server) {
    }
}
