// Stand-in for pjsua2's org.pjsip.pjsua2.SipHeaderVector: a list of SIP headers.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class SipHeaderVector extends ArrayList<SipHeader> {
}
