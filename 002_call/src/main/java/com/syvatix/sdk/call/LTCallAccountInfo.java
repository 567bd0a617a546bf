/*
 * Holds the call-account settings of one user: user ID, UUID, phone number, call account ID and
 * password, call domain and API domain, plus a DID number and related user ID. An instance is
 * filled either from another instance with copyAccountInfo or from a UserEntity with
 * copyAccountInfoFromUser, then read back through the getters, while each setter simply overwrites
 * its field.
 */
package com.syvatix.sdk.call;

import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.LTSDKNoInitializationException;
import com.syvatix.sdk.user.UserEntity;

public class LTCallAccountInfo {

    private String userID;
    private String uuid;
    private String phoneNumber;
    private String callAccountID;
    private String callAccountPassword;
    private String callDomain;
    private String callAPIDomain;

    /**
     * Set only by copyAccountInfoFromUser when the user's account source is "33"; otherwise they
     * stay null unless a caller sets them directly.
     */
    private String DIDNumber;
    private String relativeUserID;

   /**
    * Runs initEmptyAccountInfo and returns this same object, so the call can be chained.
    */
   public LTCallAccountInfo AccountInfo(){
        initEmptyAccountInfo();

        return this;
   }

    public void initEmptyAccountInfo() {

    }

    /**
     * Copies just the user ID, call account ID, password, call domain and API domain from src; the
     * UUID, phone number, DID number and related user ID on this object keep their values.
     */
    public void copyAccountInfo(LTCallAccountInfo src) {
        this.setUserID(src.getUserID());
        this.setCallAccountID(src.getCallAccountID());
        this.setCallAccountPassword(src.getCallAccountPassword());
        this.setCallDomain(src.getCallDomain());
        this.setCallAPIDomain(src.getCallAPIDomain());
    }

    /**
     * Maps the user's SIP account, password and server onto the call account ID, password and
     * domain; callAPIDomain is not touched, so it keeps whatever was set before.
     */
    public void copyAccountInfoFromUser(UserEntity user){
        this.setUserID(user.getUserID());
        this.setUuid(user.getUuid());
        this.setPhoneNumber(user.getPhoneNumber());
        this.setCallAccountID(user.getSipAccount());
        this.setCallAccountPassword(user.getSipPassword());
        this.setCallDomain(user.getSipServer());
        if(user.getAccountSrc().equals("33")){
            String mainUserID = "";
            try {

                // If the SDK is not initialized, the exception is printed and mainUserID stays "",
                // so the related user ID is set to an empty string.
                LTSDK sdk = LTSDK.getInstance();
                mainUserID = sdk.getMainUserID();

            } catch (LTSDKNoInitializationException e) {
                e.printStackTrace();
            }
            this.setDIDNumber(user.getPhoneNumber());
            this.setRelativeUserID(mainUserID);
        }

    }

    @Override
    public String toString() {
        return "userID:" + this.userID +
                " callAccountID:" + this.callAccountID +
                " callAccountyPassword:" + this.callAccountPassword +
                " callDomain:" + this.callDomain +
                " callAPIDomain:" + this.callAPIDomain;
    }

    public String getUserID() {
        return userID;
    }
    public String getUuid() {
        return uuid;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }
    public String getCallAccountID() {
        return callAccountID;
    }
    public String getCallAccountPassword() {
        return callAccountPassword;
    }
    public String getCallDomain() {
        return callDomain;
    }
    public String getCallAPIDomain() {
        return callAPIDomain;
    }

    public String getDIDNumber() {
        return DIDNumber;
    }
    public String getRelativeUserID() {
        return relativeUserID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCallAccountID(String callAccountID) {
        this.callAccountID = callAccountID;
    }

    public void setCallAccountPassword(String callAccountPassword) {
        this.callAccountPassword = callAccountPassword;
    }

    public void setCallDomain(String callDomain) {
        this.callDomain = callDomain;
    }

    public void setCallAPIDomain(String callAPIDomain) {
        this.callAPIDomain = callAPIDomain;
    }

    public void setDIDNumber(String DIDNumber) {
        this.DIDNumber = DIDNumber;
    }

    public void setRelativeUserID(String relativeUserID) {
        this.relativeUserID = relativeUserID;
    }

}
