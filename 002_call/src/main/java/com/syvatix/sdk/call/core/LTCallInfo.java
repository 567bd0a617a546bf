package com.syvatix.sdk.call.core;

import com.syvatix.sdk.call.LTCallOptions;
import com.syvatix.sdk.call.LTCallType;
import com.syvatix.sdk.utils.StringFormatUtil;

import java.util.List;

/**
 * This object is used by telephone function.
 *
 */
public class LTCallInfo {

    /**
     * Mutable holder for one call's settings; all fields start as null or 0 until a setter runs.
     */
    private String userID;
    private String uuid;
    private String callAccountID;
    private String callAccountPassword;
    private String callDomain;
    private String callAPIDomain;
    private String callID;
    private String brandID;
    /**
     * Null until set, for example by initEmptyCallInfo(); toString() prints it as null until then.
     */
    private LTCallType callType;
    private String peerAccountID;
    /**
     * Plain int codes whose meaning is decided by the code that reads them; this class does no
     * range check.
     */
    private int registerType;
    private int accountType;
    private String rootCAFilePath;
    private String holdAudioFilePath;
    private String muteAudioFilePath;
    private String DIDNumber;
    private String ISRCode;
    private String calleeUserID;
    private String groupCallID;
    /**
     * The list reference is stored and returned as given, so callers share one list with this
     * object.
     */
    private List<String> groupCallmembers;
    private String AppChID;
    private String extInfo;
    private LTCallOptions callOptions;

    /**
     * This method is call info initialization.
     * @return LTCallInfo
     */
    public LTCallInfo CallInfo() {
        // Resets callType and accountType on this instance and returns the same instance; no new
        // object is created and other fields keep their values.
        initEmptyCallInfo();
        return this;
    }

    /**
     * This method is call info initialization.
     */
    public void initEmptyCallInfo() {
        // The default is an outgoing call with account type 0; the remaining fields are not
        // cleared.
        setCallType(LTCallType.OUTGOINGCALL);
        setAccountType(0);
    }

    @Override
    public String toString() {
        // The password is passed through maskString before it is printed; the uuid, AppChID, file
        // paths, group members and call options are not included.
        return "\n userID:" + userID + "\n callAccountID:" + callAccountID + "\n callAccountyPassword:" +
                StringFormatUtil.maskString(callAccountPassword, 2, 2) + "\n callDomain:" + callDomain +
                "\n callID:" + callID +
                "\n brandID:" + brandID +
                "\n callAPIDomain:" + callAPIDomain +
                "\n callType:" + callType +
                "\n peerAccountID:" + peerAccountID +
                "\n registerType:" + registerType +
                "\n accountType:" + accountType +
                "\n ISRCode:" + ISRCode +
                "\n DIDNumber:" + DIDNumber +
                "\n calleeUserID: " + calleeUserID +
                "\n groupCallID: " + groupCallID +
                "\n extInfo: " + extInfo;
    }

    /**
     * This method is to get UserID
     * @return User ID
     */
    public String getUserID() {
        return userID;
    }

    /**
     * This method is to get UUID
     * @return UUID
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * This method is to get Call Account ID
     * @return Call Account ID
     */
    public String getCallAccountID() {
        return callAccountID;
    }

    /**
     * This method is to get Call Account Password
     * @return Call Account Password
     */
    public String getCallAccountPassword() {
        return callAccountPassword;
    }

    /**
     * This method is to get Call Domain.
     * @return Call Domain
     */
    public String getCallDomain() {
        return callDomain;
    }

    /**
     * This method is to get Call API Domain.
     * @return Call API Domain
     */
    public String getCallAPIDomain() {
        return callAPIDomain;
    }

    /**
     * This method is to get Call ID
     * @return Call ID
     */
    public String getCallID() {
        return callID;
    }

    /**
     * This method is to get Brand ID
     * @return Brand ID
     */
    public String getBrandID() {
        return brandID;
    }

    /**
     * This method is to get Call Type
     * @return Call Type
     */
    public LTCallType getCallType() {
        return callType;
    }

    /**
     * This method is to get Peer Account ID
     * @return Peer Account ID
     */
    public String getPeerAccountID() {
        return peerAccountID;
    }

    /**
     * This method is to get Register Type
     * @return Register Type
     */
    public int getRegisterType() {
        return registerType;
    }

    /**
     * This method is to get Account Type
     * @return Account Type
     */
    public int getAccountType() {
        return accountType;
    }

    /**
     * This method is to get RootCA File Path
     * @return RootCA File Path
     */
    public String getRootCAFilePath() {
        return rootCAFilePath;
    }

    /**
     * This method is to get Hold audio file path
     * @return hold audio file path
     */
    public String getHoldAudioFilePath() {
        return holdAudioFilePath;
    }

    /**
     * This method is to get Mute audio file path
     * @return Mute audio file path
     */
    public String getMuteAudioFilePath() {
        return muteAudioFilePath;
    }

    /**
     * @hide
     * This method is to get DID number
     * @return DID number
     */
    public String getDIDNumber() {
        return DIDNumber;
    }

    /**
     * @hide
     * This method is to get ISR number
     * @return ISR number
     */
    public String getISRCode() {
        return ISRCode;
    }

    /**
     * This method is to get callee UserID
     * @return callee userID
     */
    public String getCalleeUserID() {
        return calleeUserID;
    }

    /**
     * This method is to get groupCallID
     * @return groupCallID
     */
    public String getGroupCallID() {
        return groupCallID;
    }

    /**
     * @hide
     * This method is get Group Call Member Callee User ID
     * @return Group Call Member Callee User ID
     */
    public List<String> getGroupCallmembers() {
        return groupCallmembers;
    }

    /**
     * This method is get App Channel ID
     * @return ID
     */
    public String getAppChID() {
        return AppChID;
    }

    /**
     * This method is get extInfo
     * @return extInfo
     */
    public String getExtInfo() {
        return extInfo;
    }

    /**
     * This method is get CallOptions
     * @return CallOptions
     */
    public LTCallOptions getCallOptions() {
        return callOptions;
    }

    /**
     * This method is to set User ID
     * @param userID User ID
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * None of these setters validate or copy their input, so null and empty values are stored as
     * given.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public void setBrandID(String brandID) {
        this.brandID = brandID;
    }

    public void setCallType(LTCallType callType) {
        this.callType = callType;
    }

    public void setPeerAccountID(String peerAccountID) {
        this.peerAccountID = peerAccountID;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setRootCAFilePath(String rootCAFilePath) {
        this.rootCAFilePath = rootCAFilePath;
    }

    public void setHoldAudioFilePath(String holdAudioFilePath) {
        this.holdAudioFilePath = holdAudioFilePath;
    }

    public void setMuteAudioFilePath(String muteAudioFilePath) {
        this.muteAudioFilePath = muteAudioFilePath;
    }

    public void setDIDNumber(String DIDNumber) {
        this.DIDNumber = DIDNumber;
    }

    public void setISRCode(String ISRCode) {
        this.ISRCode = ISRCode;
    }

    public void setCalleeUserID(String calleeUserID) {
        this.calleeUserID = calleeUserID;
    }

    public void setGroupCallID(String groupCallID) {
        this.groupCallID = groupCallID;
    }

    public void setGroupCallmembers(List<String> groupCallmembers) {
        this.groupCallmembers = groupCallmembers;
    }

    /**
     * The field name starts with a capital letter, so the assignment has no need for "this".
     */
    public void setAppChID(String appChID) {
        AppChID = appChID;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setCallOptions(LTCallOptions callOptions) {
        this.callOptions = callOptions;
    }
}
