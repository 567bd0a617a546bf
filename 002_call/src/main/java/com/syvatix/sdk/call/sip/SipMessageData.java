/*
 * Lombok's @Data supplies the accessors the JSON mapper reads and writes for both fields.
 */
package com.syvatix.sdk.call.sip;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.syvatix.sdk.utils.DataObjectMapper;

import lombok.Data;

/**
 * JSON body of the account-level SIP MESSAGEs between client and server:
 * {"msgCode":486,"callID":"..."}.
 */
@Data
public class SipMessageData {
    private int msgCode;
    private String callID;

    public String toJsonString() {
        try {
            // Uses the shared mapper; a serialization failure yields an empty string instead of an
            // exception.
            return DataObjectMapper.getInstance().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            return "";
        }
    }
}
