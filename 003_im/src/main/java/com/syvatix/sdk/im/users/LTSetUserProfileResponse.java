/*
 * setObject is the override that receives the parsed content. Only a Map is taken and enriched
 * with the profile image entry; formatData asks for the content to be read as a Map.
 */
package com.syvatix.sdk.im.users;

import com.syvatix.sdk.im.LTIMResponse;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.storage.LTFileInfo;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A change of a user's profile. The changed fields come as a JSON object in msgContent and end up
 * in userProfile; a profileID there is also given as an LTFileInfo under "profileImageFileInfo".
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class LTSetUserProfileResponse extends LTMessageResponse {

    Map<String, Object> userProfile;

    @SuppressWarnings("unchecked")
    @Override
    public <T> void setObject(T object) {
        // Any object that is not a map is ignored, so userProfile keeps its previous value,
        // possibly null.
        if (object instanceof Map) {
            userProfile = (Map<String, Object>) object;
            // Changes the map just stored, so anyone holding userProfile sees the added entry; the
            // sender's ID is passed along with the key.
            LTFileInfo.putProfileImageFileInfo(userProfile, "profileID", getSenderID());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends LTIMResponse> T formatData() {
        // Map.class is the target type for the content, and the unchecked cast returns this
        // subtype to the caller.
        return (T) formatMessageData(this, Map.class);
    }
}
