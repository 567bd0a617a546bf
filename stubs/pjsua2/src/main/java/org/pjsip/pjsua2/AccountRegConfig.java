// Stand-in for pjsua2's org.pjsip.pjsua2.AccountRegConfig: registration settings.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AccountRegConfig {
    private String registrarUri = "";
    private boolean registerOnAdd = true;
    private long timeoutSec = 300;

    public boolean getRegisterOnAdd() {
        return registerOnAdd;
    }
}
