// Stand-in for pjsua2's org.pjsip.pjsua2.SipHeader: one SIP header.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SipHeader {
    private String hName = "";
    private String hValue = "";

    public SipHeader() {
    }

    SipHeader(String name, String value) {
        hName = name;
        hValue = value;
    }
}
