// Stand-in for pjsua2's org.pjsip.pjsua2.UaConfig: user agent settings.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UaConfig {
    private String userAgent = "";
}
