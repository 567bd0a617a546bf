/*
 * Holds read info entries for one channel ID, with getters and setters only.
 */
package com.syvatix.sdk.im.queries;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LTQueryChannelReadInfoResponse extends LTIQResponse {

    String chID;

    List<LTReadInfo> readInfo;
}
