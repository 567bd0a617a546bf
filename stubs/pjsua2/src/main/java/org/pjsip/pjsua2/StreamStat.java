// Stand-in for pjsua2's org.pjsip.pjsua2.StreamStat: RTP/RTCP and jitter buffer statistics of a call's stream.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StreamStat {
    private RtcpStat rtcp = new RtcpStat();
    private JbufState jbuf = new JbufState();

    public StreamStat() {
    }

    StreamStat(long packets) {
        rtcp.getRxStat().setPkt(packets);
        rtcp.getTxStat().setPkt(packets);
    }
}
