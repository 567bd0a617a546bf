// Stand-in for pjsua2's org.pjsip.pjsua2.TransportConfig: SIP transport settings (kept, nothing is bound).
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TransportConfig {
    private long port;
    private int qosType;
}
