// Stand-in for pjsua2's org.pjsip.pjsua2.RtcpStreamStat: one direction's RTP counters.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RtcpStreamStat {
    private long pkt;
    private long bytes;
    private long discard;
    private long loss;
    private MathStat jitterUsec = new MathStat();
}
