/*
 * A bundle request: each SendMessageRequest in messages is written out nested inside this body,
 * and chIDs lists the target channels.
 */
package com.syvatix.sdk.im.message;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Sends the same messages (without channel or transaction of their own) to every channel in
 * chIDs.
 */
@Getter
@SuperBuilder
@NoArgsConstructor
class SendBroadcastMessageRequest extends MessageRequestAbstract {
    private List<String> chIDs;
    private ArrayList<SendMessageRequest> messages;
}
