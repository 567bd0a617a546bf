/*
 * Asks ConnectivityManager for the active network's link properties and returns that network's DNS
 * server addresses as text, in the order the platform lists them.
 */
package com.syvatix.sdk.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The DNS servers of the device's active network.
 */
public class DnsServersDetector {

    private final Context context;

    public DnsServersDetector(Context context) {
        // The context is kept so that each getServers call can look up the connectivity service
        // again.
        this.context = context;
    }

    public String[] getServers() {
        List<String> servers = new ArrayList<>();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each missing step ends in an empty array, never null: no connectivity service, no active
        // network, or no link properties.
        Network network = manager == null ? null : manager.getActiveNetwork();
        LinkProperties properties = network == null ? null : manager.getLinkProperties(network);
        if (properties != null) {
            for (InetAddress address : properties.getDnsServers()) {
                // getHostAddress gives the numeric IPv4 or IPv6 form, not a host name.
                servers.add(address.getHostAddress());
            }
        }
        return servers.toArray(new String[0]);
    }
}
