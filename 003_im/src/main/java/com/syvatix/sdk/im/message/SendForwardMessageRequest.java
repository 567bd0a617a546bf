/*
 * Both lists are written out as given; forwarding goes by message ID, so no message content
 * travels in this request.
 */
package com.syvatix.sdk.im.message;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Forwards the messages msgIDs to the channels chIDs.
 */
@Getter
@SuperBuilder
@NoArgsConstructor
class SendForwardMessageRequest extends MessageRequestAbstract {
    private List<String> msgIDs;
    private List<String> chIDs;
}
