/*
 * Plain Lombok data holder for one user's identifiers, domains, login time and verification flag.
 */
package com.syvatix.sdk.http.response;

import lombok.Data;

@Data
public class UserStatus {

    String userID;
    String phone;
    String semiUID;
    String email;
    String corpID;
    String carrierID;
    String carrierTypeID;
    String mvpnGroupID;
    String userType;
    String brandID;
    String imDomain;
    String notifyDomain;
    String storageDomain;
    String voiceDomain;
    Long loginTime;
    /**
     * Primitive boolean, so it reads false when unset, unlike the nullable Long loginTime.
     */
    boolean phoneVerifie;

}
