/*
 * Lombok data holder; sendTime is boxed, so it stays null when it is not set.
 */
package com.syvatix.sdk.im.message;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One message that a broadcast created: its channel, ID and send time.
 */
@Data
@NoArgsConstructor
public class BroadcastMessageData {
    private String chID;
    private String msgID;
    private Long sendTime;
}
