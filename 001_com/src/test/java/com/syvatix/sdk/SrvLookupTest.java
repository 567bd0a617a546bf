/*
 * Checks DomainSrvRecordManager's XMPP host lookup with the device DNS pointed at the stub
 * server's responder. A domain that has an SRV record resolves to that record's address and port.
 * A domain without one falls back to itself on 5222, the standard XMPP client port.
 */
package com.syvatix.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.syvatix.sdk.dns.DomainSrvRecordManager;
import com.syvatix.sdk.dns.ServerHostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * XMPP server discovery through the device's DNS servers, here the backend stand-in's responder.
 */
@RunWith(RobolectricTestRunner.class)
public class SrvLookupTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theXmppHostComesFromTheSrvAnswerElseFromTheDomainOnPort5222() throws Exception {
        StubServer server = Backend.server();
        // Set before init, so the lookup manager is initialised with the responder already in
        // place.
        Backend.useDnsResponder(context);
        DomainSrvRecordManager lookup = DomainSrvRecordManager.getInstance();
        lookup.init(context);

        ServerHostData host = lookup.getDomainHost("im.example.test", null);
        ServerHostData fallback = lookup.getDomainHost("nosrv.example.test", null);

        assertEquals("127.0.0.1:" + server.state().xmppPort(), host.hostName + ":" + host.port);
        assertEquals("nosrv.example.test:5222", fallback.hostName + ":" + fallback.port);
    }
}
