/*
 * Turns a member-action message into a set of LTMemberProfile entries. formatData first builds
 * bare profiles from the comma-separated member IDs in the message content and clears that
 * content. It then lets formatExtInfoSetData fill the members field from ext info. setObject
 * afterwards merges incoming profiles by user ID into the same userIDMap.
 */
package com.syvatix.sdk.im.channels;

import com.syvatix.sdk.im.LTIMResponse;
import com.syvatix.sdk.im.message.LTMessageResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

class LTChannelMemberActionResponse extends LTMessageResponse {
    @Getter
    @Setter
    Set<LTMemberProfile> members;
    Map<String, LTMemberProfile> userIDMap;

    @SuppressWarnings("unchecked")
    @Override
    public <T> void setObject(String subject, T object) {
        if (object == null) {
            return;
        }

        if (object instanceof HashSet) {
            HashSet<?> hashSet = (HashSet<?>) object;
            // Only the first element is checked before the whole set is cast to LTMemberProfile.
            if (!hashSet.isEmpty() && hashSet.iterator().next() instanceof LTMemberProfile) {
                for (LTMemberProfile member : (Set<LTMemberProfile>) object) {
                    // A profile with the same user ID replaces the bare one, so content "a,b" plus
                    // a profile for b still gives two members. userIDMap is created only in
                    // formatMsgContentMember, which must run first.
                    userIDMap.put(member.getUserID(), member);
                }
                this.setMembers(new HashSet<>(userIDMap.values()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends LTIMResponse> T formatData() {
        formatMsgContentMember();
        formatExtInfoMember();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends LTIMResponse> T formatExtInfoMember() {
        return (T) formatExtInfoSetData(this, "members", LTMemberProfile.class);
    }

    @SuppressWarnings("unchecked")
    public <T extends LTIMResponse> T formatMsgContentMember() {
        // message content holds the comma-separated member IDs
        String[] memberIDs = getMsgContent().split(",");
        userIDMap = new HashMap<>();
        for (String userID : memberIDs) {
            LTMemberProfile member = new LTMemberProfile();
            member.setUserID(userID);
            userIDMap.put(userID, member);
        }
        this.setMembers(new HashSet<>(userIDMap.values()));
        this.setMsgContent("");
        return (T) this;
    }
}
