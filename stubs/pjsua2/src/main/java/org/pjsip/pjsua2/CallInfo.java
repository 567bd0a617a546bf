// Stand-in for pjsua2's org.pjsip.pjsua2.CallInfo: a snapshot of a call (state: pjsip_inv_state, lastStatusCode: SIP code).
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CallInfo {
    private int id;
    private int accId;
    private String localUri = "";
    private String remoteUri = "";
    private String callIdString = "";
    private int state;
    private String stateText = "";
    private int lastStatusCode;
    private String lastReason = "";
    private CallMediaInfoVector media = new CallMediaInfoVector();
    private TimeVal connectDuration = new TimeVal();
}
