// Stand-in for pjsua2's org.pjsip.pjsua2.Media: a media of the conference bridge.
package org.pjsip.pjsua2;

public class Media {
    public int getType() {
        // Always audio; pjsua2 returns the media's actual type.
        return pjmedia_type.PJMEDIA_TYPE_AUDIO;
    }
}
