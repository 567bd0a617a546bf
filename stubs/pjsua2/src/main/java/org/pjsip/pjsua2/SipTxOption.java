// Stand-in for pjsua2's org.pjsip.pjsua2.SipTxOption: extra headers of an outgoing request; the far end finds them in the request text.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SipTxOption {
    private SipHeaderVector headers = new SipHeaderVector();
}
