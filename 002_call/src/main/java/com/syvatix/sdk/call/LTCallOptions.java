/*
 * Holds the parameters that describe a call: who it targets (user ID, phone number, semi UID or
 * device ID), its domain and call ID, group call data, a free-form extra info map, the call type
 * and the account type. Instances are made through the nested builders, which can write the
 * private fields directly because they are nested. Each builder fills only the fields for one way
 * of addressing a call and sets a fixed account type. Phone number and semi UID always go through
 * the public setters, so they are converted by PhoneNumberUtils.turn886FormatNumber. Fields a
 * builder does not touch keep the defaults declared here.
 */
package com.syvatix.sdk.call;

import com.syvatix.sdk.call.core.LTCallAccountType;
import com.syvatix.sdk.utils.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LTCallOptions {

    private String userID = "";
    private String phoneNumber = "";
    private String semiUID = "";
    private String deviceID = "";
    /**
     * Unlike the other string fields this has no empty-string default, so it stays null for
     * options from SemiUIDBuilder, UserIDBuilder and DeviceIDBuilder, which never assign it.
     */
    private String isrCode;
    private LTCallAccountType accountType;
    private String domain = "";
    private String callID= "";
    private String groupCallID = "";
    private String groupCallAppChID = "";
    /**
     * Null until a builder assigns it; every builder shown assigns its own ConcurrentHashMap here.
     */
    private Map<String,Object> extInfo;
    /**
     * Only the group call builders replace this, and they store the caller's list itself, so later
     * changes to that list show up here.
     */
    private ArrayList<String> groupCallMembers = new ArrayList<>();

    /**
     * Null on a bare instance; each builder sets it, defaulting to OUTGOINGCALL or forcing
     * GROUPCALL for group calls.
     */
    private LTCallType callType;


    /**
     * Public and used by the builders, so the stored number is always the result of
     * turn886FormatNumber, whether set at build time or changed later.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = PhoneNumberUtils.turn886FormatNumber(phoneNumber);
    }

    public void setSemiUID(String semiUID) {
        this.semiUID = PhoneNumberUtils.turn886FormatNumber(semiUID);
    }

    /**
     * Stored exactly as given, with no conversion, unlike the phone number and semi UID setters.
     */
    public void setCallID(String callID) {
        this.callID = callID;
    }

    @Override
    public String toString() {
        // Calls toString on accountType, so it relies on the instance coming from one of the
        // builders, each of which sets that field.
        return "userID:" + this.userID + "\n phoneNumber : " + this.phoneNumber
                + "\n semiUID : " + this.semiUID + "\n deviceID : " + this.deviceID
                + "\n isrCode : " + this.isrCode + "\n domain : " + this.domain
                + "\n accountType : " + this.accountType.toString()
                + "\n callType : " + this.callType
                + "\n callID : " + this.callID
                + "\n groupCallID : " + this.groupCallID
                + "\n groupCallAppChID : " + this.groupCallAppChID
                + "\n groupCallMembers : " + this.groupCallMembers;
    }

    public String getUserID() {
        return this.userID;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getSemiUID() {
        return this.semiUID;
    }

    public String getDeviceID() {
        return this.deviceID;
    }

    public String getIsrCode() {
        return this.isrCode;
    }

    public LTCallAccountType getAccountType() {
        return this.accountType;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getCallID() {
        return this.callID;
    }

    public String getGroupCallID() {
        return this.groupCallID;
    }

    public String getGroupCallAppChID() {
        return this.groupCallAppChID;
    }

    public Map<String, Object> getExtInfo() { return this.extInfo; }

    public ArrayList<String> getGroupCallMembers() {
        return this.groupCallMembers;
    }

    public LTCallType getCallType() {
        return this.callType;
    }

    /**
     * Builds options that address the callee by semi UID, with account type SEMIUID; user ID,
     * phone number, device ID and group fields keep their defaults.
     */
    public static class SemiUIDBuilder {
        private String semiUID = "";
        private String domain = "";
        private String callID = "";
        private Map<String,Object> extInfo = new ConcurrentHashMap<>();
        private LTCallType callType = LTCallType.OUTGOINGCALL;

        public SemiUIDBuilder setSemiUID(String semiUID) {
            this.semiUID = semiUID;
            return this;
        }

        public SemiUIDBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public SemiUIDBuilder setCallType(LTCallType callType) {
            this.callType = callType;
            return this;
        }

        public SemiUIDBuilder setCallID(String callID) {
            this.callID = callID;
            return this;
        }

        /**
         * Copies the given entries into a new ConcurrentHashMap, so later changes to the caller's
         * map are not seen; a null argument makes the ConcurrentHashMap constructor throw
         * NullPointerException.
         */
        public SemiUIDBuilder setExtInfo(Map<String, Object> extInfo) {
            this.extInfo = new ConcurrentHashMap<>(extInfo);;
            return this;
        }

        /**
         * The builder's map is handed over as is, so two build calls on one builder yield options
         * sharing the same extInfo map.
         */
        public LTCallOptions build() {
            LTCallOptions options = new LTCallOptions();
            // Goes through setSemiUID so the value is converted by turn886FormatNumber rather than
            // stored raw.
            options.setSemiUID(this.semiUID);
            options.domain = this.domain;
            options.callType = this.callType;
            options.callID = this.callID;
            options.extInfo = this.extInfo;
            options.accountType  = LTCallAccountType.SEMIUID;

            return options;
        }
    }

    /**
     * Builds options that address the callee by phone number, with account type PHONENUMBER; it
     * also carries an ISR code and an optional user ID.
     */
    public static class PhoneNumberBuilder {
        private String phoneNumber = "";
        /**
         * Defaults to an empty string here, so options from this builder never hold a null
         * isrCode.
         */
        private String isrCode = "";
        private String domain = "";
        private String callID = "";
        private String userID = "";
        private Map<String,Object> extInfo = new ConcurrentHashMap<>();
        private LTCallType callType = LTCallType.OUTGOINGCALL;

        public PhoneNumberBuilder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public PhoneNumberBuilder setIsrCode(String isrCode) {
            this.isrCode = isrCode;
            return this;
        }

        /**
         * @deprecated
         * please use setIsrCode instead.
         */
        @Deprecated
        public PhoneNumberBuilder setISRCode(String isrCode) {
            this.isrCode = isrCode;
            return this;
        }

        public PhoneNumberBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public PhoneNumberBuilder setCallType(LTCallType callType) {
            this.callType = callType;
            return this;
        }

        public PhoneNumberBuilder setCallID(String callID) {
            this.callID = callID;
            return this;
        }

        public PhoneNumberBuilder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public PhoneNumberBuilder setExtInfo(Map<String, Object> extInfo) {
            this.extInfo = new ConcurrentHashMap<>(extInfo);;
            return this;
        }

        public LTCallOptions build() {
            LTCallOptions options = new LTCallOptions();
            // The raw number from setPhoneNumber is converted only here, through the outer setter.
            options.setPhoneNumber(this.phoneNumber);
            options.isrCode = this.isrCode;
            options.domain = this.domain;
            options.userID = this.userID;
            options.callType = this.callType;
            options.callID = this.callID;
            options.extInfo = this.extInfo;
            options.accountType = LTCallAccountType.PHONENUMBER;

            return options;
        }
    }

    /**
     * Builds options that address the callee by user ID, with account type USERID, and is the
     * single-target builder that can also set a group call ID.
     */
    public static class UserIDBuilder {
        private String userID = "";
        private String domain = "";
        private String callID = "";
        private String groupCallID = "";
        private Map<String,Object> extInfo = new ConcurrentHashMap<>();
        private LTCallType callType = LTCallType.OUTGOINGCALL;

        public UserIDBuilder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public UserIDBuilder setGroupCallID(String groupCallID) {
            this.groupCallID = groupCallID;
            return this;
        }

        public UserIDBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public UserIDBuilder setCallType(LTCallType callType) {
            this.callType = callType;
            return this;
        }

        public UserIDBuilder setCallID(String callID) {
            this.callID = callID;
            return this;
        }

        public UserIDBuilder setExtInfo(Map<String, Object> extInfo) {
            this.extInfo = new ConcurrentHashMap<>(extInfo);
            return this;
        }

        public LTCallOptions build() {
            LTCallOptions options = new LTCallOptions();
            options.userID = this.userID;
            options.domain = this.domain;
            options.callType = this.callType;
            options.callID = this.callID;
            options.groupCallID = this.groupCallID;
            options.extInfo = this.extInfo;
            options.accountType  = LTCallAccountType.USERID;

            return options;
        }
    }

    /**
     * Builds options that address the callee by device ID, with account type DEVICEID.
     */
    public static class DeviceIDBuilder {
        private String deviceID = "";
        private String domain = "";
        private String callID = "";
        private Map<String,Object> extInfo = new ConcurrentHashMap<>();
        private LTCallType callType = LTCallType.OUTGOINGCALL;

        public DeviceIDBuilder setDeviceID(String deviceID) {
            this.deviceID = deviceID;
            return this;
        }

        public DeviceIDBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public DeviceIDBuilder setCallType(LTCallType callType) {
            this.callType = callType;
            return this;
        }

        public DeviceIDBuilder setCallID(String callID) {
            this.callID = callID;
            return this;
        }

        public DeviceIDBuilder setExtInfo(Map<String, Object> extInfo) {
            this.extInfo = new ConcurrentHashMap<>(extInfo);
            return this;
        }

        public LTCallOptions build() {
            LTCallOptions options = new LTCallOptions();
            options.deviceID = this.deviceID;
            options.domain = this.domain;
            options.callType = this.callType;
            options.callID = this.callID;
            // Copies the map again, so, unlike the other builders, each options object built here
            // gets its own extInfo map.
            if (this.extInfo != null) {
                options.extInfo = new ConcurrentHashMap<>(this.extInfo);
            }
            options.accountType  = LTCallAccountType.DEVICEID;

            return options;
        }
    }

    /**
     * Accepts every identifier at once and copies them all into the options.
     */
    public static class CallOptionsBuilder {
        private String userID = "";
        private String phoneNumber = "";
        private String semiUID = "";
        private String deviceID = "";
        private String isrCode = "";
        private String domain = "";
        private String callID = "";
        private String groupCallID = "";
        private Map<String,Object> extInfo = new ConcurrentHashMap<>();
        private LTCallType callType = LTCallType.OUTGOINGCALL;

        public CallOptionsBuilder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public CallOptionsBuilder setGroupCallID(String groupCallID) {
            this.groupCallID = groupCallID;
            return this;
        }

        public CallOptionsBuilder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public CallOptionsBuilder setSemiUID(String semiUID) {
            this.semiUID = semiUID;
            return this;
        }

        public CallOptionsBuilder setDeviceID(String deviceID) {
            this.deviceID = deviceID;
            return this;
        }

        public CallOptionsBuilder setIsrCode(String isrCode) {
            this.isrCode = isrCode;
            return this;
        }

        public CallOptionsBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public CallOptionsBuilder setCallType(LTCallType callType) {
            this.callType = callType;
            return this;
        }

        public CallOptionsBuilder setCallID(String callID) {
            this.callID = callID;
            return this;
        }

        public CallOptionsBuilder setExtInfo(Map<String,Object> extInfo) {
            this.extInfo = new ConcurrentHashMap<>(extInfo);
            return this;
        }

        public LTCallOptions build() {
            LTCallOptions options = new LTCallOptions();
            options.userID = this.userID;
            options.setPhoneNumber(this.phoneNumber);
            // Both phone number and semi UID pass through the converting setters, so empty
            // defaults are converted too.
            options.setSemiUID(this.semiUID);
            options.deviceID = this.deviceID;
            options.isrCode = this.isrCode;
            options.domain = this.domain;
            options.callType = this.callType;
            options.callID = this.callID;
            options.groupCallID = this.groupCallID;
            options.extInfo = this.extInfo;
            // The account type is USERID whichever identifiers were set, e.g. setting only a phone
            // number still yields USERID.
            options.accountType  = LTCallAccountType.USERID;

            return options;
        }
    }

    /**
     * Builds group call options addressed by user ID: callType is forced to GROUPCALL and
     * accountType to USERID, and with no setters for domain or callID those stay empty.
     */
    public static class GroupCallUserIDBuilder {
        private String isrCode = "";
        private String groupCallAppChID = "";
        private ArrayList<String> groupCallMembers = new ArrayList<>();
        private Map<String,Object> extInfo = new ConcurrentHashMap<>();

        public GroupCallUserIDBuilder setIsrCode(String isrCode) {
            this.isrCode = isrCode;
            return this;
        }

        public GroupCallUserIDBuilder setGroupCallAppChID(String groupcallAppChID)  {
            this.groupCallAppChID = groupcallAppChID;
            return this;
        }

        /**
         * Keeps the caller's list rather than a copy, and accepts null, which then replaces the
         * empty default.
         */
        public GroupCallUserIDBuilder setGroupCallMembers(ArrayList<String> groupCallMembers)  {
            this.groupCallMembers = groupCallMembers;
            return this;
        }

        public GroupCallUserIDBuilder setExtInfo(Map<String,Object> extInfo) {
            this.extInfo = new ConcurrentHashMap<>(extInfo);
            return this;
        }

        public LTCallOptions build() {
            LTCallOptions options = new LTCallOptions();
            options.isrCode = this.isrCode;
            options.groupCallAppChID = this.groupCallAppChID;
            options.groupCallMembers = this.groupCallMembers;
            options.extInfo = this.extInfo;
            options.callType = LTCallType.GROUPCALL;
            options.accountType = LTCallAccountType.USERID;
            return options;
        }
    }

    /**
     * Same as GroupCallUserIDBuilder except that the resulting account type is PHONENUMBER.
     */
    public static class GroupCallPhoneNumberBuilder {
        private String isrCode = "";
        private String groupCallAppChID = "";
        private ArrayList<String> groupCallMembers = new ArrayList<>();
        private Map<String,Object> extInfo = new ConcurrentHashMap<>();

        public GroupCallPhoneNumberBuilder setIsrCode(String isrCode) {
            this.isrCode = isrCode;
            return this;
        }

        public GroupCallPhoneNumberBuilder setGroupCallAppChID(String groupcallAppChID)  {
            this.groupCallAppChID = groupcallAppChID;
            return this;
        }

        public GroupCallPhoneNumberBuilder setGroupCallMembers(ArrayList<String> groupCallMembers)  {
            this.groupCallMembers = groupCallMembers;
            return this;
        }

        public GroupCallPhoneNumberBuilder setExtInfo(Map<String,Object> extInfo) {
            this.extInfo = new ConcurrentHashMap<>(extInfo);
            return this;
        }

        public LTCallOptions build() {
            LTCallOptions options = new LTCallOptions();
            options.isrCode = this.isrCode;
            options.groupCallAppChID = this.groupCallAppChID;
            options.groupCallMembers = this.groupCallMembers;
            options.extInfo = this.extInfo;
            options.callType = LTCallType.GROUPCALL;
            options.accountType = LTCallAccountType.PHONENUMBER;
            return options;
        }
    }

    /**
     * Produces the same result as GroupCallUserIDBuilder: GROUPCALL with account type USERID.
     */
    @Deprecated
    public static class GroupCallOptionsBuilder {
        private String isrCode = "";
        private String groupCallAppChID = "";
        private ArrayList<String> groupCallMembers = new ArrayList<>();
        private Map<String,Object> extInfo = new ConcurrentHashMap<>();

        public GroupCallOptionsBuilder setIsrCode(String isrCode) {
            this.isrCode = isrCode;
            return this;
        }

        public GroupCallOptionsBuilder setGroupCallAppChID(String groupcallAppChID)  {
            this.groupCallAppChID = groupcallAppChID;
            return this;
        }

        public GroupCallOptionsBuilder setGroupCallMembers(ArrayList<String> groupCallMembers)  {
            this.groupCallMembers = groupCallMembers;
            return this;
        }

        public GroupCallOptionsBuilder setExtInfo(Map<String,Object> extInfo) {
            this.extInfo = new ConcurrentHashMap<>(extInfo);
            return this;
        }

        public LTCallOptions build() {
            LTCallOptions options = new LTCallOptions();
            options.isrCode = this.isrCode;;
            options.groupCallAppChID = this.groupCallAppChID;
            options.groupCallMembers = this.groupCallMembers;
            options.extInfo = this.extInfo;
            options.callType = LTCallType.GROUPCALL;
            options.accountType = LTCallAccountType.USERID;
            return options;
        }
    }
}
