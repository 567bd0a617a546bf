/*
 * Serializes a leave-channel request to JSON through the shared DataObjectMapper, and Jackson
 * leaves out any userObjects or corpID properties.
 */
package com.syvatix.sdk.im.channels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.syvatix.sdk.utils.DataObjectMapper;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
@JsonIgnoreProperties(value = {"userObjects", "corpID"})
class LeaveChannelRequest extends ChannelRequest {

    @Override
    public String toJsonString() {
        String ret;
        try {
            ret = DataObjectMapper.getInstance().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            // A serialization failure is printed and replaced by an empty JSON object, so callers
            // never receive null.
            ret = "{}";
        }
        return ret;

    }
}
