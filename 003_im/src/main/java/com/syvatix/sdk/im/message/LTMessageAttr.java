package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * The model class for the attribute of a message.
 */
@SuperBuilder
@NoArgsConstructor
@Data
public class LTMessageAttr {
    /**
     * Plain data holder for one message's attribute, passed to setMessageAttr. Lombok generates
     * equals, hashCode and setters for every field.
     */
    private String msgID;
    private String chID;
    private long msgTime;
    private MessageAttrStatusInfo status;


    /**
     * Get message status.
     *
     * @return The status of a message.
     */
    @JsonProperty("status")
    public int getStatus() {
        // Serialized as the int taken from the status object, not as the object itself; 0 while
        // status has not been set.
        return status != null ? status.getStatus() : 0;
    }
}
