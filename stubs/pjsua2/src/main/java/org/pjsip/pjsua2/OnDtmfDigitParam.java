// Stand-in for pjsua2's org.pjsip.pjsua2.OnDtmfDigitParam: one received DTMF digit.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OnDtmfDigitParam {
    private String digit = "";

    public OnDtmfDigitParam() {
    }

    OnDtmfDigitParam(String digit) {
        this.digit = digit;
    }
}
