/*
 * Reply to a meeting-room query, where the JSON returnCode becomes meetStatus through
 * LTMeetStatus.create and result holds the rooms.
 */
package com.syvatix.sdk.im.video;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syvatix.sdk.im.queries.LTIQResponse;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LTQueryMeetRoomInfoResponse extends LTIQResponse {

    @JsonProperty("returnCode")
    LTMeetStatus meetStatus;

    ArrayList<LTMeetRoomInfoResponse> result;
}
