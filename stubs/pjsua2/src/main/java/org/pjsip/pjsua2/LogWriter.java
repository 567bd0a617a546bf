// Stand-in for pjsua2's org.pjsip.pjsua2.LogWriter: subclassed to receive log entries (on the pjsip thread).
package org.pjsip.pjsua2;

public class LogWriter {
    public void write(LogEntry entry) {
    }
}
