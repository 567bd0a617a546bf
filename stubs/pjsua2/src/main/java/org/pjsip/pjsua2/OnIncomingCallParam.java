// Stand-in for pjsua2's org.pjsip.pjsua2.OnIncomingCallParam: an incoming INVITE; the app takes it with new Call(account, getCallId()).
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OnIncomingCallParam {
    private int callId = -1;
    private SipRxData rdata = new SipRxData();
}
