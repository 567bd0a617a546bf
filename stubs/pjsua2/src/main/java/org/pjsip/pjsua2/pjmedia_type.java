// Stand-in for pjsua2's org.pjsip.pjsua2.pjmedia_type: media types.
package org.pjsip.pjsua2;

public final class pjmedia_type {
    public final static int PJMEDIA_TYPE_NONE = 0;
    public final static int PJMEDIA_TYPE_AUDIO = 1;
    public final static int PJMEDIA_TYPE_VIDEO = 2;

    private pjmedia_type() {
    }
}
