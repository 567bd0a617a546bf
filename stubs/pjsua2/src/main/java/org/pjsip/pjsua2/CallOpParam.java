// Stand-in for pjsua2's org.pjsip.pjsua2.CallOpParam: the argument of call operations (status code, flags, extra headers).
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CallOpParam {
    private CallSetting opt = new CallSetting();
    private int statusCode;
    private String reason = "";
    private long options;
    private SipTxOption txOption = new SipTxOption();

    public CallOpParam() {
    }

    /**
     * The argument is ignored; in pjsua2, true fills opt with the library's default call setting.
     */
    public CallOpParam(boolean useDefaultCallSetting) {
    }
}
