/*
 * Holds one channel member: a user ID, a channel nickname and profile ID, a channel role and a
 * user source. It is built either through the Lombok builder or through the one-argument
 * constructor, then read or changed through plain accessors. Jackson skips the source and
 * joinMethod properties, so source is kept in memory but not written to or read from JSON.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syvatix.sdk.im.channels.LTChannelRole;
import com.syvatix.sdk.im.users.LTUserSource;

import lombok.NonNull;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@JsonIgnoreProperties({"source", "joinMethod"})
public class LTMemberModel {
    // An instance made by the builder must carry a userID, because the Lombok-generated
    // constructor throws NullPointerException when it is null.
    @NonNull String userID;
    String chNickname;
    String chProfileID;
    LTChannelRole roleID;
    LTUserSource source;

    public LTMemberModel(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getChNickname() {
        return chNickname;
    }

    public void setChNickname(String chNickname) {
        this.chNickname = chNickname;
    }

    public String getChProfileID() {
        return chProfileID;
    }

    public void setChProfileID(String chProfileID) {
        this.chProfileID = chProfileID;
    }

    public LTChannelRole getRoleID() {
        return roleID;
    }

    public void setRoleID(LTChannelRole roleID) {
        this.roleID = roleID;
    }

    public LTUserSource getSource() {
        return source;
    }

    public void setSource(LTUserSource source) {
        this.source = source;
    }
}
