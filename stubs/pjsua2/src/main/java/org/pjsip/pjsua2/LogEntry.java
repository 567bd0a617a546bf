// Stand-in for pjsua2's org.pjsip.pjsua2.LogEntry: one log line.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LogEntry {
    private int level;
    private String msg = "";

    public LogEntry() {
    }

    LogEntry(int level, String msg) {
        this.level = level;
        this.msg = msg;
    }
}
