/*
 * An immutable wrapper around one int; create is the Jackson factory, so a bare JSON number such
 * as 3 becomes an instance with status 3.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.annotation.JsonCreator;

import lombok.Getter;

/**
 * The attribute status of a message, an integer on the wire.
 */
@Getter
public class MessageAttrStatusInfo {
    private final int status;

    public MessageAttrStatusInfo(int status) {
        this.status = status;
    }

    @JsonCreator
    public static MessageAttrStatusInfo create(int status) {
        return new MessageAttrStatusInfo(status);
    }
}
