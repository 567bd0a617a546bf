/*
 * Picks an XMPP client host and port for a domain from its DNS SRV records, as a process-wide
 * singleton. init must supply a Context before getDomainHost runs, because the DNS server detector
 * needs it. On a cache miss, each detected server is asked for _xmpp-client._tcp.<domain>, and the
 * first non-empty answer is cached per domain. Each call then makes a weighted random pick among
 * the cached records and steps past the caller's current host. With no records it falls back to
 * the domain itself on port 5222.
 */
package com.syvatix.sdk.dns;

import android.annotation.SuppressLint;
import android.content.Context;

import com.syvatix.sdk.utils.LTLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public class DomainSrvRecordManager {
    private static final String TAG = "DomainSrvRecordManager";
    /**
     * Only domains that returned at least one record are stored, so a domain with no answer is
     * queried again on every call.
     */
    private HashMap<String, DomainSrvData> domainSrvRecords = new HashMap<>();
    /**
     * Servers from the most recent cache miss; null until getDomainHost first misses the cache.
     */
    private String[] dnsServers;
    private Context context;

    private static class LazyHolder {
        @SuppressLint("StaticFieldLeak")
        private static final  DomainSrvRecordManager instance = new DomainSrvRecordManager();
    }

    public static DomainSrvRecordManager getInstance() {
        return LazyHolder.instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    private DomainSrvRecordManager() {
    }

    public ServerHostData getDomainHost(String dnsName, ServerHostData currentHostData) {
        LTLog.d("DomainSrvRecordManager", "Select XMPP host from SRV Record for domain:" + dnsName);

        try {
            if (!this.domainSrvRecords.containsKey(dnsName)) {
                DnsServersDetector detector = new DnsServersDetector(this.context);
                this.dnsServers = detector.getServers();

                for (String dnsServer: dnsServers) {
                    LTLog.d("DomainSrvRecordManager", "Resolver's dns server: " + dnsServer);

                    String srvDnsName = "_xmpp-client._tcp." + dnsName;
                    Lookup lookUpAgent = new Lookup(srvDnsName, Type.SRV);
                    Resolver resolver = new SimpleResolver(dnsServer);
                    // SimpleResolver takes this timeout in seconds, so each server gets up to five
                    // seconds before the loop moves on.
                    resolver.setTimeout(5);
                    lookUpAgent.setResolver(resolver);
                    lookUpAgent.run();
                    Record[] srvRecords = lookUpAgent.getAnswers();
                    if ((srvRecords != null) && (0 < srvRecords.length)) {
                        LTLog.d("DomainSrvRecordManager", "SRVRecords:" + srvRecords.length);
                        this.domainSrvRecords.put(dnsName, new DomainSrvRecordManager.DomainSrvData(dnsName, srvRecords));
                        break;
                    }
                }
            }

            DomainSrvData domainSrvData = this.domainSrvRecords.get(dnsName);
            if ((domainSrvData != null) && (0 < domainSrvData.srvRecords.length)) {
                // Weighted random pick among the SRV records
                int randomIndex = -1;
                // Example: weights 10 and 30 give a total of 40. A draw of 25 leaves 15 after the
                // first record and -15 after the second, so index 1 is picked, a 30/40 chance.
                // With all weights zero the draw is 0 and the first record wins.
                double random = Math.random() * domainSrvData.totalWeight;
                for (int i = 0; i < domainSrvData.srvRecords.length; ++i) {
                    random -= ((SRVRecord) domainSrvData.srvRecords[i]).getWeight();
                    if (random <= 0.0D) {
                        randomIndex = i;
                        break;
                    }
                }
                SRVRecord srv = (SRVRecord) domainSrvData.srvRecords[randomIndex];
                // Move on to another record when the pick matches the current host
                if (currentHostData != null) {
                    // Bounded by the record count: if every record targets the current host, the
                    // index wraps fully around and that host is returned anyway.
                    for (int i = 0; i < domainSrvData.srvRecords.length; ++i) {
                        String forHostName = srv.getTarget().toString(true);
                        if (!forHostName.equals(currentHostData.hostName)) {
                            break;
                        } else {
                            randomIndex = ((randomIndex + 1) % domainSrvData.srvRecords.length);
                            srv = (SRVRecord) domainSrvData.srvRecords[randomIndex];
                        }
                    }
                }

                String hostName = srv.getTarget().toString(true);
                int port = srv.getPort();
                LTLog.d("DomainSrvRecordManager", "Select xmpp host from SRV Record for domain:" + dnsName + " HostName:" + hostName + ":" + port);
                return new ServerHostData(hostName, port);
            } else {
                LTLog.d("DomainSrvRecordManager", "Select xmpp host NOT from SRV Record for domain:" + dnsName + " HostName:" + dnsName + ":" + 5222);
                return new ServerHostData(dnsName, 5222);
            }
        } catch (Exception e) {
            // Any exception from detection, lookup or selection yields null rather than the
            // fallback host, so callers must handle null.
            LTLog.e("DomainSrvRecordManager", "lookUpDNS for " + dnsName + " Errror:" + e.toString());
            return null;
        }
    }

    private boolean isPrivateIPAddress(String ipAddress) throws UnknownHostException {
        return InetAddress.getByName(ipAddress).isSiteLocalAddress();
    }

    public String[] getDnsServers() {
        return this.dnsServers;
    }

    /**
     * Records are cast to SRVRecord because the lookup asked only for Type.SRV, and totalWeight
     * sums their weights for the weighted pick.
     */
    private class DomainSrvData {
        String domain;
        double totalWeight;
        Record[] srvRecords;

        DomainSrvData(String domain, Record[] srvRecords) {
            this.totalWeight = 0.0D;
            this.domain = domain;
            this.srvRecords = srvRecords;

            for (Record record : this.srvRecords) {
                this.totalWeight += ((SRVRecord) record).getWeight();
            }

        }
    }
}
