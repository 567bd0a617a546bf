// Stand-in for pjsua2's org.pjsip.pjsua2.OnInstantMessageParam: a received MESSAGE.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OnInstantMessageParam {
    private String fromUri = "";
    private String toUri = "";
    private String contactUri = "";
    private String contentType = "";
    private String msgBody = "";
    private SipRxData rdata = new SipRxData();
}
