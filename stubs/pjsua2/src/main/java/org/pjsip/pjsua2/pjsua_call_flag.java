// Stand-in for pjsua2's org.pjsip.pjsua2.pjsua_call_flag: call flags (CallSetting.setFlag).
package org.pjsip.pjsua2;

public final class pjsua_call_flag {
    public final static int PJSUA_CALL_UNHOLD = 1;

    private pjsua_call_flag() {
    }
}
