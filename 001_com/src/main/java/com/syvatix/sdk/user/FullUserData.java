/*
 * Response type for one user record. Lombok @Data gives accessors for every field, including the
 * package-private joinedCompanies, and equals and hashCode also compare the LTResponse fields.
 */
package com.syvatix.sdk.user;

import com.syvatix.sdk.http.response.LTResponse;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A user record as the API server sends it; copied into LTUser and UserEntity by field name.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FullUserData extends LTResponse {
    private String userID;
    private String uuid;
    private String semiUID;
    private String phoneNumber;
    private String accountSrc;
    private String deviceID;
    private String sipServer;
    private String sipAccount;
    private String sipPassword;
    private String xmppServer;
    private String xmppApiServer;
    private String storageApiServer;
    private String storageEndpoint;
    private List<String> videoServers;
    List<JoinedCompany> joinedCompanies;

    /**
     * One company the user belongs to, identified only by corpID.
     */
    @Data
    public static class JoinedCompany {
        String corpID;
    }
}
