// Stand-in for pjsua2's org.pjsip.pjsua2.MediaConfig: media settings (kept, not applied).
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MediaConfig {
    private boolean hasIoqueue = true;
    private long quality;
    private long sndPlayLatency;
    private long sndRecLatency;
    /**
     * Stays 0 here; pjsua2 starts it at a working clock rate.
     */
    private long clockRate;
    private long sndClockRate;
    private long channelCount;
    private long ecOptions;
    private long ecTailLen;
    private int sndAutoCloseTime;
    private boolean noVad;
    private long threadCnt;
    private long audioFramePtime;
    private long maxMediaPorts;
    private int jbInit;
    private int jbMinPre;
    private int jbMaxPre;
    private int jbMax;

    public boolean getHasIoqueue() {
        return hasIoqueue;
    }

    public boolean getNoVad() {
        return noVad;
    }
}
