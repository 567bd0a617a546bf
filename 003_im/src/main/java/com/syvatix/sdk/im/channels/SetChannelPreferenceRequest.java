/*
 * Carries a user's preference changes for one channel and converts them to and from JSON with the
 * shared DataObjectMapper: FromJsonString parses, toJsonString serializes.
 */
package com.syvatix.sdk.im.channels;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.syvatix.sdk.im.message.MessageRequestAbstract;
import com.syvatix.sdk.utils.DataObjectMapper;

import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.SuperBuilder;

/**
 * Request to update the user's preferences for a channel.
 */

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class SetChannelPreferenceRequest extends MessageRequestAbstract {

    @NonNull
    private String chID;

    /**
     * Boxed wrapper types let these optional settings be null, which primitives could not.
     */
    private Boolean isMute;

    private String ringToneID;

    private String nickname;

    private Long userSetting;

    private String memo;

    private Long userAttr;

    /**
     * Parse errors propagate as IOException, unlike toJsonString, which falls back.
     */
    public static SetChannelPreferenceRequest FromJsonString(String json) throws IOException {
        return DataObjectMapper.getInstance().readValue(json, SetChannelPreferenceRequest.class);
    }

    @Override
    public String toJsonString() {
        String ret;
        try {
            ret = DataObjectMapper.getInstance().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            // On failure the error is printed and an empty JSON object is returned instead of
            // throwing.
            ret = "{}";
        }
        return ret;
    }
}
