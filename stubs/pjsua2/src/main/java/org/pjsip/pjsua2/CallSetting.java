// Stand-in for pjsua2's org.pjsip.pjsua2.CallSetting: call flags (pjsua_call_flag) and media counts.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CallSetting {
    private long flag;
    private long audioCount = 1;
    private long videoCount;
}
