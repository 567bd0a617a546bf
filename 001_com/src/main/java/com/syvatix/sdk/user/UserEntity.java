/*
 * Holds one user's account and server settings, both as a Room row in the "user" table keyed by
 * userID and as an object mapped from JSON. The phone number and semiUID pass through
 * PhoneNumberUtils.turn886FormatNumber whenever they are set, so the stored values are already in
 * that form. The video server list is kept as one JSON string: the list setter writes it through
 * the shared DataObjectMapper, and getMeetServerList parses it back. The canUse checks combine
 * feature flags from LTCredentialManager's current credentials with whether the matching server
 * field is filled in. getStorageDomain derives a bare host from the storage API address.
 */
package com.syvatix.sdk.user;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.PhoneNumberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Entity Table for "user"
 */
@Entity(tableName = "user")
public class UserEntity implements Cloneable {

    /**
     * Primary key of the row. equals dereferences it directly, so it must be set before instances
     * are compared.
     */
    @PrimaryKey
    @NonNull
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
    private String corpID;
    /**
     * Left out of equals and hashCode, so two entities that differ only in this value compare
     * equal.
     */
    private Long updateTime;
    /**
     * Holds JSON array text, not a single address; getMeetServerList parses it, so whatever is
     * stored here must be a valid JSON list for that to succeed.
     */
    private String videoServers;
    private String accessToken;
    private Long accessTokenTime;
    private String notifyToken;
    private Long notifyTokenTime;

    @JsonProperty
    @SerializedName("phoneNumber")
    public void setPhoneNumber(String phoneNumber) {
        // The number is normalised on every set, including when Jackson fills the object through
        // this annotated setter, so callers need not pre-format it.
        this.phoneNumber = PhoneNumberUtils.turn886FormatNumber(phoneNumber);
    }

    @JsonProperty
    @SerializedName("semiUID")
    public void setSemiUID(String semiUID) {
        // semiUID gets the same normalisation as phoneNumber.
        this.semiUID = PhoneNumberUtils.turn886FormatNumber(semiUID);
    }

    /**
     * Marked for Jackson, so a JSON array read into this object is turned back into JSON text and
     * stored in videoServers.
     */
    @JsonProperty
    public void setVideoServers(ArrayList<String> meetServers) {
        try {
            videoServers = DataObjectMapper.getInstance().writeValueAsString(meetServers);
        } catch (JsonProcessingException e) {
            // On a serialisation failure the trace is printed and videoServers keeps its previous
            // value.
            e.printStackTrace();
        }
    }

    /**
     * Stores the text unchanged; it must already be a JSON array for getMeetServerList to read it.
     */
    public void setVideoServers(String videoServer) {

        videoServers = videoServer;
    }

    public List<String> getMeetServerList() {
        try {
            // Parses the stored text back into a list; for example ["a","b"] gives a two-element
            // list.
            return DataObjectMapper.getInstance().readValue(videoServers, new TypeReference<List<String>>() {});
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so callers must handle a null list.
        return null;
    }

    public boolean canUseIM() {
        // IM needs both the credential flag and a non-empty XMPP server; if either is missing the
        // result is false.
        return LTCredentialManager.getInstance().getCredentials().getIMAccess() && !Strings.isNullOrEmpty(xmppServer);
    }

    public boolean canUseStune() {
        // Follows the same pattern, with the storage API server as the required address.
        return LTCredentialManager.getInstance().getCredentials().getsTuneAccess() && !Strings.isNullOrEmpty(storageApiServer);
    }

    /**
     * Voice and video depend only on the credential flags; no server field is checked.
     */
    public boolean canUseVoiceCall() {
        return LTCredentialManager.getInstance().getCredentials().getCallAccess();
    }

    public boolean canUseVideoCall() {
        return LTCredentialManager.getInstance().getCredentials().getVideoAccess();
    }

    public String getStorageDomain() {
        // A null server becomes "", so the method returns "" rather than null.
        String storageDomain = Strings.nullToEmpty(this.getStorageApiServer());

        if (storageDomain.contains("//")) {
            int startIndex = storageDomain.indexOf("//") + 2;
            storageDomain = storageDomain.substring(startIndex);
        }

        if (storageDomain.contains(":")) {
            int endIndex = storageDomain.lastIndexOf(":");

            storageDomain = storageDomain.substring(0, endIndex);
        }

        return storageDomain;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserEntity that = (UserEntity) o;
        // Compares every field except updateTime, the same set that hashCode below uses.
        return userID.equals(that.userID) &&
                Objects.equals(uuid, that.uuid) &&
                Objects.equals(semiUID, that.semiUID) &&
                Objects.equals(phoneNumber, that.phoneNumber) &&
                Objects.equals(accountSrc, that.accountSrc) &&
                Objects.equals(deviceID, that.deviceID) &&
                Objects.equals(sipServer, that.sipServer) &&
                Objects.equals(sipAccount, that.sipAccount) &&
                Objects.equals(sipPassword, that.sipPassword) &&
                Objects.equals(xmppServer, that.xmppServer) &&
                Objects.equals(xmppApiServer, that.xmppApiServer) &&
                Objects.equals(storageApiServer, that.storageApiServer) &&
                Objects.equals(storageEndpoint, that.storageEndpoint) &&
                Objects.equals(corpID, that.corpID) &&
                Objects.equals(videoServers, that.videoServers) &&
                Objects.equals(accessToken, that.accessToken) &&
                Objects.equals(accessTokenTime, that.accessTokenTime) &&
                Objects.equals(notifyToken, that.notifyToken) &&
                Objects.equals(notifyTokenTime, that.notifyTokenTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal entities produce equal hashes.
        return Objects.hash(userID, uuid, semiUID, phoneNumber, accountSrc, deviceID, sipServer, sipAccount, sipPassword, xmppServer, xmppApiServer, storageApiServer, storageEndpoint, corpID, videoServers, accessToken, accessTokenTime, notifyToken, notifyTokenTime);
    }

    public String getUserID() {
        return userID;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSemiUID() {
        return semiUID;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAccountSrc() {
        return accountSrc;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getSipServer() {
        return sipServer;
    }

    public String getSipAccount() {
        return sipAccount;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public String getXmppServer() {
        return xmppServer;
    }

    public String getXmppApiServer() {
        return xmppApiServer;
    }

    public String getStorageApiServer() {
        return storageApiServer;
    }

    public String getStorageEndpoint() {
        return storageEndpoint;
    }

    public String getCorpID() {
        return corpID;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public String getVideoServers() {
        return videoServers;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Long getAccessTokenTime() {
        return accessTokenTime;
    }

    public String getNotifyToken() {
        return notifyToken;
    }

    public Long getNotifyTokenTime() {
        return notifyTokenTime;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAccountSrc(String accountSrc) {
        this.accountSrc = accountSrc;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setSipServer(String sipServer) {
        this.sipServer = sipServer;
    }

    public void setSipAccount(String sipAccount) {
        this.sipAccount = sipAccount;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public void setXmppServer(String xmppServer) {
        this.xmppServer = xmppServer;
    }

    public void setXmppApiServer(String xmppApiServer) {
        this.xmppApiServer = xmppApiServer;
    }

    public void setStorageApiServer(String storageApiServer) {
        this.storageApiServer = storageApiServer;
    }

    public void setStorageEndpoint(String storageEndpoint) {
        this.storageEndpoint = storageEndpoint;
    }

    public void setCorpID(String corpID) {
        this.corpID = corpID;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccessTokenTime(Long accessTokenTime) {
        this.accessTokenTime = accessTokenTime;
    }

    public void setNotifyToken(String notifyToken) {
        this.notifyToken = notifyToken;
    }

    public void setNotifyTokenTime(Long notifyTokenTime) {
        this.notifyTokenTime = notifyTokenTime;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order.
        return "UserEntity(userID=" + this.getUserID() + ", uuid=" + this.getUuid() + ", semiUID=" + this.getSemiUID() + ", phoneNumber=" + this.getPhoneNumber() + ", accountSrc=" + this.getAccountSrc() + ", deviceID=" + this.getDeviceID() + ", sipServer=" + this.getSipServer() + ", sipAccount=" + this.getSipAccount() + ", sipPassword=" + this.getSipPassword() + ", xmppServer=" + this.getXmppServer() + ", xmppApiServer=" + this.getXmppApiServer() + ", storageApiServer=" + this.getStorageApiServer() + ", storageEndpoint=" + this.getStorageEndpoint() + ", corpID=" + this.getCorpID() + ", updateTime=" + this.getUpdateTime() + ", videoServers=" + this.getVideoServers() + ", accessToken=" + this.getAccessToken() + ", accessTokenTime=" + this.getAccessTokenTime() + ", notifyToken=" + this.getNotifyToken() + ", notifyTokenTime=" + this.getNotifyTokenTime() + ")";
    }
}
