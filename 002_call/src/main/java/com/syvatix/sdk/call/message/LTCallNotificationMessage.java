/*
 * Carries an incoming-call notification together with its call options. The type field picks among
 * the invite and cancel codes and starts at -1, so an unset type matches none of them.
 */
package com.syvatix.sdk.call.message;

import com.syvatix.sdk.call.LTCallOptions;
import com.syvatix.sdk.http.response.LTBaseMessageResponse;

@lombok.Data
public class LTCallNotificationMessage extends LTBaseMessageResponse {

    public static final int SIP_FCM_INVITE = 95;
    public static final int SIP_IM_INVITE = 2001;

    public static final int SIP_FCM_CANCEL = 94;
    public static final int SIP_IM_CANCEL = 2002;

    private int type = -1;
    private LTCallUserInfo callerInfo;
    private LTCallUserInfo calleeInfo;
    private String receiver;
    private long sendTime;
    private LTCallOptions callOptions;

    /**
     * True for either invite code, 95 or 2001. The cancel codes 94 and 2002 and the default -1 all
     * yield false.
     */
    public boolean isIncomingCallMessage() {
        if (this.type == SIP_FCM_INVITE || this.type == SIP_IM_INVITE) {
            return true;
        }
        return false;
    }

}
