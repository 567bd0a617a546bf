// Stand-in for pjsua2's org.pjsip.pjsua2.SendInstantMessageParam: a MESSAGE to send.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SendInstantMessageParam {
    private String contentType = "text/plain";
    private String content = "";
    private SipTxOption txOption = new SipTxOption();
}
