/*
 * Callback contract for call events: one method receives general call notification messages, the
 * other call CDR notifications.
 */
package com.syvatix.sdk.call;

import com.syvatix.sdk.call.message.LTCallCDRNotificationMessage;
import com.syvatix.sdk.call.message.LTCallNotificationMessage;

public interface LTCallNotificationListener {
    void onLTCallNotification(LTCallNotificationMessage message);
    void onLTCallCDRNotification(LTCallCDRNotificationMessage CDRNotificationMessage);
}
