// Stand-in for pjsua2's org.pjsip.pjsua2.IpChangeParam: the argument of Endpoint.handleIpChange.
package org.pjsip.pjsua2;

/**
 * Empty here; pjsua2's version has restartListener and restartLisDelay.
 */
public class IpChangeParam {
}
