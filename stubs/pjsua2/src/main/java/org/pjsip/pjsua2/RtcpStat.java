// Stand-in for pjsua2's org.pjsip.pjsua2.RtcpStat: RTCP statistics.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RtcpStat {
    private RtcpStreamStat rxStat = new RtcpStreamStat();
    private RtcpStreamStat txStat = new RtcpStreamStat();
    private MathStat rttUsec = new MathStat();
}
