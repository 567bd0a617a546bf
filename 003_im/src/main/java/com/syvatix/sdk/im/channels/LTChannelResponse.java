/*
 * Holds one channel's data as read from JSON, and Lombok generates its accessors. Two setters
 * replace the generated ones so that each profile image ID also builds an LTFileInfo. That
 * LTFileInfo is built from the image ID, an owner ID and the current time.
 */
package com.syvatix.sdk.im.channels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syvatix.sdk.im.message.LTMessageType;
import com.syvatix.sdk.storage.LTFileInfo;

import java.util.List;

import lombok.Data;

@Data
public class LTChannelResponse {
    int availCategory;
    String chExtProperties;
    String chID;
    int chProperties;
    LTChannelType chType;
    String corpID;
    String corpName;
    long createTime;
    String createUserID;
    int customAttr;
    long fileSizeLimit;
    long inviteTime;
    String inviteUserID;
    /**
     * Lombok names this boolean's getter isMute(), so without this annotation Jackson would map it
     * to a "mute" property instead of "isMute".
     */
    @JsonProperty(value = "isMute")
    boolean isMute;
    long joinTime;
    String lastMsgContent;
    String lastMsgID;
    String lastMsgSenderID;
    String lastMsgSenderNickname;
    String lastMsgSenderProfileID;
    LTFileInfo lastMsgSenderProfileFileInfo;
    long lastMsgTime;
    LTMessageType lastMsgType;
    long lastReadTime;
    int maxMembers;
    int memberCount;
    int minMembers;
    List<LTMemberPrivilege> memberPrivilege;
    LTUserPrivilege privilege;
    String profileBackImageID;
    String profileImageID;
    LTFileInfo profileImageFileInfo;
    int ranking;
    String ringToneID;
    String subject;
    int unreadCount;
    long updateTime;
    String updateUserID;

    /**
     * The file info is built from lastMsgSenderID as it stands at this call, so that field must be
     * set first or the info gets a stale or null owner.
     */
    public void setLastMsgSenderProfileID(String lastMsgSenderProfileID){
        this.lastMsgSenderProfileID = lastMsgSenderProfileID;
        lastMsgSenderProfileFileInfo = new LTFileInfo().formatProfileImageID(lastMsgSenderProfileID, lastMsgSenderID, System.currentTimeMillis());
    }

    /**
     * This also uses chID as it stands at this call, so chID should be set before the image ID.
     */
    public void setProfileImageID(String profileImageID){
        this.profileImageID = profileImageID;
        profileImageFileInfo = new LTFileInfo().formatProfileImageID(profileImageID, chID,
                System.currentTimeMillis());
    }

}
