/*
 * Holds the reply to creating or updating a meeting room: inherited room info plus a meetStatus
 * read from the JSON returnCode.
 */
package com.syvatix.sdk.im.video;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

public class LTCreateMeetRoomResponse extends LTMeetRoomInfoResponse implements Serializable {
    @Getter
    @Setter
    @JsonProperty("returnCode")
    LTMeetStatus meetStatus;
}
