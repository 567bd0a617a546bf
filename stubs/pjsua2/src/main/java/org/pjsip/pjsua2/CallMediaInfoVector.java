// Stand-in for pjsua2's org.pjsip.pjsua2.CallMediaInfoVector: the media of a call.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {
}
