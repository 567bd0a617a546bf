/*
 * Query response listing the last read time of each channel.
 */
package com.syvatix.sdk.im.queries;

import java.util.List;

import lombok.Data;

@Data
public class LTQueryChannelsReadTimeResponse extends LTIQResponse {
    List<LTChannelReadTime> channels;
}
