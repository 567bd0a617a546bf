// Stand-in for pjsua2's org.pjsip.pjsua2.AudDevManager: the sound device ports and output volume.
package org.pjsip.pjsua2;

public class AudDevManager {
    private final AudioMedia capture = new AudioMedia();
    private final AudioMedia playback = new AudioMedia();
    private volatile long outputVolume = 100;

    public AudioMedia getCaptureDevMedia() throws Exception {
        return capture;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return playback;
    }

    /**
     * keep is ignored here; in pjsua2 it decides whether the volume is kept for later use.
     */
    public void setOutputVolume(long volume, boolean keep) throws Exception {
        outputVolume = volume;
    }

    public void setOutputVolume(long volume) throws Exception {
        setOutputVolume(volume, true);
    }

    public long getOutputVolume() throws Exception {
        return outputVolume;
    }
}
