/*
 * A snapshot of the replied-to message that travels inside another message. extInfo is typed
 * Object so that one field can hold either the app's map or the JSON string that is sent.
 * formatString and formatObject convert between the two and return a new copy made through
 * toBuilder, leaving this instance unchanged.
 */
package com.syvatix.sdk.im.message;

import com.syvatix.sdk.utils.DataObjectMapper;

import java.io.IOException;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The message that a message replies to. Its extInfo is a map in the app and a JSON string on
 * the wire, as a message's extInfo is.
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class LTReplyMessage {
    private String msgID;
    private String senderID;
    private LTMessageType msgType;
    private String msgContent;
    private Object extInfo;

    /**
     * The form that is sent: extInfo as a JSON string.
     */
    public LTReplyMessage formatString() {
        // When extInfo is null, already a string, or any other non-map value, there is nothing to
        // convert, so the same instance is returned.
        if (!(extInfo instanceof Map)) {
            return this;
        }
        // If writing fails, the method falls back to the unconverted instance instead of throwing,
        // so the caller still gets an object.
        try {
            return toBuilder().extInfo(DataObjectMapper.getInstance().writeValueAsString(extInfo)).build();
        } catch (IOException e) {
            return this;
        }
    }

    /**
     * The form the app gets: extInfo as a map.
     */
    public LTReplyMessage formatObject() {
        // Only a string is parsed; a map or null comes back as is, so calling this twice is
        // harmless.
        if (!(extInfo instanceof String)) {
            return this;
        }
        // If the string is not a JSON object, the IOException leaves the string form in place
        // rather than failing.
        try {
            return toBuilder().extInfo(DataObjectMapper.getInstance().readValue((String) extInfo, Map.class)).build();
        } catch (IOException e) {
            return this;
        }
    }
}
