/*
 * Host name and port pair, constructible only from within this package.
 */
package com.syvatix.sdk.dns;

public class ServerHostData {
        public String hostName;
        public int port;

        ServerHostData(String hostName, int port) {
            this.hostName = hostName;
            this.port = port;
        }
    }
