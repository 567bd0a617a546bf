// Stand-in for pjsua2's org.pjsip.pjsua2.JbufState: jitter buffer counters.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class JbufState {
    private long lost;
    private long empty;
    private long discard;
}
