// Stand-in for pjsua2's org.pjsip.pjsua2.BuddyConfig: the buddy's URI.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BuddyConfig {
    private String uri = "";
    private boolean subscribe;

    public boolean getSubscribe() {
        return subscribe;
    }
}
