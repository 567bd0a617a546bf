// Stand-in for pjsua2's org.pjsip.pjsua2.TimeVal: a duration.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TimeVal {
    private int sec;
    private int msec;

    public TimeVal() {
    }

    /**
     * Not in pjsua2; 61234 ms gives sec 61 and msec 234.
     */
    TimeVal(long millis) {
        sec = (int) (millis / 1000);
        msec = (int) (millis % 1000);
    }
}
