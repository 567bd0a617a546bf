/*
 * Describes one call party as a serializable bean. Its semiUID and phoneNo pass through
 * PhoneNumberUtils whenever they are set. The three empty nested subclasses share every field and
 * differ only by type.
 */
package com.syvatix.sdk.call.message;

import com.syvatix.sdk.utils.PhoneNumberUtils;

import java.io.Serializable;

import lombok.Data;

@Data
public class LTCallUserInfo implements Serializable {
    public static class LTCalleeInfo extends LTCallUserInfo {}
    public static class LTCallerInfo extends LTCallUserInfo {}
    public static class LTForwarderInfo extends LTCallUserInfo {}

    /**
     * Fixed so that serialized instances stay readable after recompiling, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -7060210545555464481L;
    String semiUID;
    String brandID;
    String userID;
    String phoneNo;
    String nickname;
    String trunkNo;

    /**
     * Replaces the Lombok setter, so the stored value is whatever turn886FormatNumber returns, not
     * the raw argument.
     */
    public void setSemiUID(String semiUID) {
        this.semiUID = PhoneNumberUtils.turn886FormatNumber(semiUID);
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = PhoneNumberUtils.turn886FormatNumber(phoneNo);
    }
}
