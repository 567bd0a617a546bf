// Stand-in for pjsua2's org.pjsip.pjsua2.SipRxData: a received request; getWholeMsg() is SIP-like text with the sender's extra headers.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SipRxData {
    private String info = "";
    private String wholeMsg = "";
    /**
     * Fixed here; pjsua2 gives the sender's actual address.
     */
    private String srcAddress = "127.0.0.1:5061";

    public SipRxData() {
    }

    SipRxData(String info, String wholeMsg) {
        this.info = info;
        this.wholeMsg = wholeMsg;
    }
}
