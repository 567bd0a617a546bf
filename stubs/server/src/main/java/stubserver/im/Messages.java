// Part of the backend stand-in's XMPP server: the IM messages of the channels, with the message commands and queries that the SDK
// sends to service@<domain>.
package stubserver.im;

import stubserver.StubServer;

public class Messages implements StubServer.Area {

    @Override
    public void register(StubServer server) {
    }
}
