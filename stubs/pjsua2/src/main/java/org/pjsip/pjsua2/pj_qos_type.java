// Stand-in for pjsua2's org.pjsip.pjsua2.pj_qos_type: QoS traffic types.
package org.pjsip.pjsua2;

public final class pj_qos_type {
    public final static int PJ_QOS_TYPE_BEST_EFFORT = 0;
    public final static int PJ_QOS_TYPE_VOICE = 3;

    private pj_qos_type() {
    }
}
