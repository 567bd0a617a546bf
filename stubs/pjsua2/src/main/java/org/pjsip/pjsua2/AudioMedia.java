// Stand-in for pjsua2's org.pjsip.pjsua2.AudioMedia: an audio port; it only remembers links and levels.
package org.pjsip.pjsua2;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioMedia extends Media {
    private final Set<AudioMedia> sinks = ConcurrentHashMap.newKeySet();
    private volatile float txLevel = 1;
    private volatile float rxLevel = 1;

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        sinks.add(sink);
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        sinks.remove(sink);
    }

    public void adjustTxLevel(float level) throws Exception {
        txLevel = level;
    }

    public void adjustRxLevel(float level) throws Exception {
        rxLevel = level;
    }

    // ---- stand-in only ----

    public boolean isTransmittingTo(AudioMedia sink) {
        return sinks.contains(sink);
    }

    /** The level last given to adjustTxLevel (1 = unchanged, 0 = muted). */
    public float getAdjustedTxLevel() {
        return txLevel;
    }

    /** The level last given to adjustRxLevel. */
    public float getAdjustedRxLevel() {
        return rxLevel;
    }
}
