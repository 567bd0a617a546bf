// Stand-in for pjsua2's org.pjsip.pjsua2.EpConfig: the endpoint configuration given to Endpoint.libInit.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EpConfig {
    private UaConfig uaConfig = new UaConfig();
    private MediaConfig medConfig = new MediaConfig();
    private LogConfig logConfig = new LogConfig();
}
