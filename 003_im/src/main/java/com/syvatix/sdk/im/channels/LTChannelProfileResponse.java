/*
 * Message response for channel profile changes whose content is read as a map. formatData passes
 * Map.class to formatMessageData, and setObject keeps such a map and adds file info for a profile
 * image.
 */
package com.syvatix.sdk.im.channels;

import com.syvatix.sdk.im.LTIMResponse;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.storage.LTFileInfo;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A change of a channel's profile (subject, ext properties, custom attribute, ranking, image). The
 * changed fields come as a JSON object in msgContent and end up in channelProfile; a
 * profileImageID there is also given as an LTFileInfo under "profileImageFileInfo".
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class LTChannelProfileResponse extends LTMessageResponse {

    Map<String, Object> channelProfile;

    @SuppressWarnings("unchecked")
    @Override
    public <T> void setObject(T object) {
        // Anything that is not a Map is ignored, and channelProfile keeps its previous value.
        if (object instanceof Map) {
            channelProfile = (Map<String, Object>) object;
            // The image file info is built from the map's profileImageID together with this
            // response's chID.
            LTFileInfo.putProfileImageFileInfo(channelProfile, "profileImageID", getChID());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends LTIMResponse> T formatData() {
        return (T) formatMessageData(this, Map.class);
    }
}
