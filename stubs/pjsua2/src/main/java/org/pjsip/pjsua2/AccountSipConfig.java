// Stand-in for pjsua2's org.pjsip.pjsua2.AccountSipConfig: credentials and transport of an account.
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AccountSipConfig {
    private AuthCredInfoVector authCreds = new AuthCredInfoVector();
    private int transportId = -1;
}
