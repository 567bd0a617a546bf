package com.syvatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import com.syvatix.sdk.dns.DomainSrvRecordManager;
import com.syvatix.sdk.dns.ServerHostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.List;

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
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        LinkProperties links = new LinkProperties();
        links.setDnsServers(List.of(InetAddress.getByName(server.dnsAddress())));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), links);
        DomainSrvRecordManager lookup = DomainSrvRecordManager.getInstance();
        lookup.init(context);

        ServerHostData host = lookup.getDomainHost("im.example.test", null);
        ServerHostData fallback = lookup.getDomainHost("nosrv.example.test", null);

        assertEquals("127.0.0.1:" + server.state().xmppPort(), host.hostName + ":" + host.port);
        assertEquals("nosrv.example.test:5222", fallback.hostName + ":" + fallback.port);
    }
}
