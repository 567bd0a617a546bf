/*
 * Resolves one hostname on its own thread. run does the blocking InetAddress lookup and stores the
 * result under the same monitor that get and getIP use. Both readers return null until a lookup
 * succeeds, and any failure is swallowed.
 */
package com.syvatix.sdk.dns;

import java.net.InetAddress;

public class DnsLookupThread extends Thread {
    private String hostname;
    private InetAddress addr;

    public DnsLookupThread(String hostname) {
        this.hostname = hostname;
    }

    public void run() {
        try {
            InetAddress address = InetAddress.getByName(this.hostname);
            this.set(address);
        } catch (Exception e) {
        }
    }

    private synchronized void set(InetAddress addr) {
        this.addr = addr;
    }

    synchronized public InetAddress get() {
        return this.addr;
    }

    synchronized public String getIP() {
        if (null != this.addr) {
            return this.addr.getHostAddress();
        }
        return null;
    }
}
