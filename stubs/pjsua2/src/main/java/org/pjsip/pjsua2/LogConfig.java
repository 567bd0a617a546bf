// Stand-in for pjsua2's org.pjsip.pjsua2.LogConfig: log settings; the writer gets what Switch.log hands it.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LogConfig {
    /**
     * Stays 0 here; pjsua2 starts it at 5.
     */
    private long level;
    /** Stand-in default: with the newline and CR decoration flags (0x180). */
    private long decor = 0x180;
    private LogWriter writer;
}
