// Stand-in for pjsua2's org.pjsip.pjsua2.OnCallStateParam: the argument of Call.onCallState (the state is read with getInfo()).
package org.pjsip.pjsua2;

/**
 * Empty here; pjsua2's version carries the triggering SipEvent e.
 */
public class OnCallStateParam {
}
