/*
 * Subclasses add their request fields and inherit both the common routing fields and toJsonString,
 * which writes the whole subclass object through the shared DataObjectMapper into one JSON body.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.syvatix.sdk.im.channels.LTChannelRole;
import com.syvatix.sdk.utils.DataObjectMapper;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * Base of the JSON requests sent as the body of an IM message stanza. transID becomes the stanza
 * id; the timeout, the max wait (0: one send without resends) and block (the answer is not also
 * handed on as an incoming event) steer the sending and are not sent.
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
public abstract class MessageRequestAbstract {
    private String transID;
    /**
     * Builder.Default keeps this default when a builder leaves the field unset; without it the
     * builder would set 0.
     */
    @JsonIgnore
    @Builder.Default
    private long timeoutSeconds = LTMessageHelper.DEFAULT_SEND_MESSAGE_TIMEOUT;
    @JsonIgnore
    private int maxWaitSeconds;
    /**
     * A built request that never sets block gets true.
     */
    @JsonIgnore
    @Builder.Default
    private boolean block = true;
    private String customInfo;
    private LTChannelRole toRoleID;

    /**
     * This request as JSON; "{}" if it cannot be written.
     */
    public String toJsonString() {
        // A serialization failure is printed and yields "{}", so callers always receive a JSON
        // object and never an exception.
        try {
            return DataObjectMapper.getInstance().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return "{}";
    }
}
