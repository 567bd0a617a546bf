// Stand-in for pjsua2's org.pjsip.pjsua2.CallMediaInfo: one media of a call (type: pjmedia_type, status: pjsua_call_media_status).
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CallMediaInfo {
    private long index;
    private int type;
    private int status;
    private int audioConfSlot;
}
