/*
 * Plain Lombok data class. phoneNumber and accountSrc are package-private but still get public
 * getters and setters.
 */
package com.syvatix.sdk.user;

import lombok.Data;

/**
 * A user of this device as the app sees it.
 */
@Data
public class LTUser {
    private String userID;
    private String uuid;
    private String semiUID;
    String phoneNumber;
    String accountSrc;
    private String deviceID;
    private String xmppServer;
    private String storageEndpoint;
}
