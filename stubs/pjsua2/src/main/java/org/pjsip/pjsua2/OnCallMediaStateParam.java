// Stand-in for pjsua2's org.pjsip.pjsua2.OnCallMediaStateParam: the argument of Call.onCallMediaState.
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
}
