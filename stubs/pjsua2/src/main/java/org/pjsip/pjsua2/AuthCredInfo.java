// Stand-in for pjsua2's org.pjsip.pjsua2.AuthCredInfo: one digest credential (dataType 0: data is the plain password).
package org.pjsip.pjsua2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AuthCredInfo {
    private String scheme = "";
    private String realm = "";
    private String username = "";
    private int dataType;
    private String data = "";

    public AuthCredInfo() {
    }

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = username;
        this.dataType = dataType;
        this.data = data;
    }
}
