/*
 * Holds the answer of the licence check: brand, update time and version, the base and context
 * endpoints, three client ID and secret pairs, and four feature access flags. Lombok generates
 * only the setters; the getters are written out, some with names that differ from their fields.
 */
package com.syvatix.sdk.http.response;

import lombok.Setter;

/**
 * What the licence check gives: endpoints, client pairs and access flags. NULL stands for "no
 * credentials" and is compared by identity.
 */
@Setter
public class Credentials extends LTResponse {

    /**
     * Built with the no-argument constructor, so every string is null and every flag false; code
     * tells it apart only by reference.
     */
    public static final Credentials NULL = new Credentials();

    private String brandID;
    private long updateTime;
    private String version;
    private String baseEndpoint;
    private String contextEndpoint;
    private String sTuneClientID;
    private String sTuneClientSecret;
    private String clientID;
    private String clientSecret;
    private String imAPIID;
    private String imAPISecret;
    /**
     * The boxed flags start false, but a setter can store null, so unboxing a getter's value can
     * throw.
     */
    private Boolean imAccess = false;
    private Boolean callAccess = false;
    private Boolean sTuneAccess = false;
    private Boolean sVideoAccess = false;

    public String getBrandID() {
        return brandID;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getVersion() {
        return version;
    }

    public String getBaseEndpoint() {
        return baseEndpoint;
    }

    public String getContextEndpoint() {
        return contextEndpoint;
    }

    /**
     * The host that serves the device config files: the context endpoint.
     */
    public String getContextDomain() {
        // Returns the same value as getContextEndpoint.
        return contextEndpoint;
    }

    public String getsTuneClientID() {
        return sTuneClientID;
    }

    public String getsTuneClientSecret() {
        return sTuneClientSecret;
    }

    public String getClientID() {
        return clientID;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getIMAPIID() {
        return imAPIID;
    }

    public String getIMAPISecret() {
        return imAPISecret;
    }

    public Boolean getIMAccess() {
        return imAccess;
    }

    public Boolean getCallAccess() {
        return callAccess;
    }

    public Boolean getsTuneAccess() {
        return sTuneAccess;
    }

    public Boolean getVideoAccess() {
        return sVideoAccess;
    }
}
