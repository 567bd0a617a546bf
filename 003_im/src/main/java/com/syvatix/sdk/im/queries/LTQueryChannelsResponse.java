/*
 * Query response carrying one batch of channels, along with its batch number and batch total.
 */
package com.syvatix.sdk.im.queries;

import com.syvatix.sdk.im.channels.LTChannelResponse;

import java.util.List;

import lombok.Data;

@Data
public class LTQueryChannelsResponse extends LTIQResponse {
    long batchNo;
    long batchTotal;
    List<LTChannelResponse> channels;
}
