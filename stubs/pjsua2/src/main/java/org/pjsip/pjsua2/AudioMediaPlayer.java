// Stand-in for pjsua2's org.pjsip.pjsua2.AudioMediaPlayer: a file player; it only remembers the file.
package org.pjsip.pjsua2;

public class AudioMediaPlayer extends AudioMedia {
    private volatile String fileName;

    public void createPlayer(String fileName, long options) throws Exception {
        // The file is never opened, so a missing one throws in pjsua2 but not here.
        this.fileName = fileName;
    }

    public void createPlayer(String fileName) throws Exception {
        createPlayer(fileName, 0);
    }

    /** Stand-in only: the file given to createPlayer. */
    public String getFileName() {
        return fileName;
    }
}
