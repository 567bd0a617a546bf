/*
 * A Jackson-filled IQ answer; channels reuses the ordinary channel response shape, unread count
 * included.
 */
package com.syvatix.sdk.im.queries;

import com.syvatix.sdk.im.channels.LTChannelResponse;

import java.util.List;

import lombok.Data;

/**
 * The user's channels that hold unread messages.
 */
@Data
public class LTQueryUnreadChannelsResponse extends LTIQResponse {
    List<LTChannelResponse> channels;
}
