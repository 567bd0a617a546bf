/*
 * Holds the reply to a meeting-room password check: Jackson reads the JSON returnCode into
 * meetStatus, next to a passwordProtected flag.
 */
package com.syvatix.sdk.im.video;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syvatix.sdk.im.queries.LTIQResponse;

import lombok.Getter;
import lombok.Setter;

public class LTCheckMeetPasswordResponse extends LTIQResponse {
    @Getter
    @Setter
    @JsonProperty("returnCode")
    LTMeetStatus meetStatus;
    @Setter
    @Getter
    boolean passwordProtected;
}
