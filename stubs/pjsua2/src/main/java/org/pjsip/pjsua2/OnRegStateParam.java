// Stand-in for pjsua2's org.pjsip.pjsua2.OnRegStateParam: a REGISTER result (code 200 with expiration 0 means unregistered).
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OnRegStateParam {
    private int status;
    private int code;
    private String reason = "";
    private long expiration;
}
