// Stand-in for pjsua2's org.pjsip.pjsua2.AuthCredInfoVector: a list of credentials.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class AuthCredInfoVector extends ArrayList<AuthCredInfo> {
}
