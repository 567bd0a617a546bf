package com.syvatix.sdk.call.core;

/**
 * This class define getter/setter of RTP monitor data sending by onCallEvent.
 *
 */
public class LTCallRTPMonitorData {

    /**
     * All counters are plain fields with no synchronisation, and the setters accept any value,
     * including negative ones.
     */
    private long rxPackets;             //total packets received
    private long txPackets;             //total packets send
    private long rxLossPackets;         //rx total lost
    private long txLossPackets;         //tx total lost
    private float rxJitter;             //rx jitter
    private float txJitter;             //tx jitter
    /**
     * A float average, described by its setter as milliseconds from request to response.
     */
    private float avgRTT;                //rtt average
    /**
     * The unit is not stated here; it is whatever the supplier of the monitor data reports.
     */
    private long connectionDuration;    //connection call duration
    private long jbLost;                //jitter buffer lost count
    private long jbEmpty;               //jitter buffer empty count
    private long jbDiscard;             //jitter buffer discard count
    /**
     * The four video counters stay at zero unless a caller sets them, so they read as zero for
     * calls without video.
     */
    private long vFrameEncodeCnt;   //video encode frame count
    private long vFrameDecodeCnt;   //video decode frame count
    private long vFrameRecCnt;      //video receive frame count
    private long vFramePlayCnt;     //video play frame count

    /**
     * return all variable value to 0
     */
    public void resetRTPMonitorData() {
        // Resets all fifteen fields to zero through the setters, so any check added to a setter
        // also applies here.
        setRxPackets(0);
        setTxPackets(0);
        setRxLossPackets(0);
        setTxLossPackets(0);
        // The int literal 0 is widened to 0.0f for the float fields.
        setRxJitter(0);
        setTxJitter(0);
        setAvgRTT(0);
        setConnectionDuration(0);
        setJbLost(0);
        setJbEmpty(0);
        setJbDiscard(0);
        setVFrameEncodeCnt(0);
        setVFrameDecodeCnt(0);
        setVFrameRecCnt(0);
        setVFramePlayCnt(0);
    }

    /**
     * return rx total packages.
     *
     * @return - package 0 > count
     */
    public long getRxPackets() {
        return rxPackets;
    }

    /**
     * return tx total packages.
     *
     * @return - package 0 > count
     */
    public long getTxPackets() {
        return txPackets;
    }

    /**
     * return rx total lost packages.
     *
     * @return - package 0 > count
     */
    public long getRxLossPackets() {
        return rxLossPackets;
    }

    /**
     * return tx total lost packages.
     *
     * @return - package 0 > count
     */
    public long getTxLossPackets() {
        return txLossPackets;
    }

    /**
     * return rx jitter value.
     *
     * @return - jitter
     */
    public float getRxJitter() {
        return rxJitter;
    }

    /**
     * return tx jitter value.
     *
     * @return - jitter
     */
    public float getTxJitter() {
        return txJitter;
    }

    /**
     * return avg rtt value.
     *
     * @return - milliseconds 0 > duration
     */
    public float getAvgRTT() {
        return avgRTT;
    }

    /**
     * return connection call duration.
     *
     * @return - duration
     */
    public long getConnectionDuration() {
        return connectionDuration;
    }

    /**
     * return jb lost count.
     *
     * @return - packages lost count
     */
    public long getJbLost() {
        return jbLost;
    }

    /**
     * return jb packages empty count.
     *
     * @return - empty count
     */
    public long getJbEmpty() {
        return jbEmpty;
    }

    /**
     * return jb packages discard count.
     *
     * @return - discard count
     */
    public long getJbDiscard() {
        return jbDiscard;
    }

    /**
     * return video encode frames count.
     *
     * @return - frames count
     */
    public long getVFrameEncodeCnt() {
        return vFrameEncodeCnt;
    }

    /**
     * return video decode frames count.
     *
     * @return - frames count
     */
    public long getVFrameDecodeCnt() {
        return vFrameDecodeCnt;
    }

    /**
     * return video received frames count.
     *
     * @return - frames count
     */
    public long getVFrameRecCnt() {
        return vFrameRecCnt;
    }

    /**
     * return video frames played count.
     *
     * @return - frames count
     */
    public long getVFramePlayCnt() {
        return vFramePlayCnt;
    }

    /**
     * set rx total packages.
     *
     * @param rxPackets - rx packages count
     */
    public void setRxPackets(long rxPackets) {
        this.rxPackets = rxPackets;
    }

    /**
     * set tx total packages.
     *
     * @param txPackets - tx packages count
     */
    public void setTxPackets(long txPackets) {
        this.txPackets = txPackets;
    }

    /**
     * set rx total lost packages.
     *
     * @param rxLossPackets - rx lost packages count
     */
    public void setRxLossPackets(long rxLossPackets) {
        this.rxLossPackets = rxLossPackets;
    }

    /**
     * set tx total lost packages.
     *
     * @param txLossPackets - tx lost packages count
     */
    public void setTxLossPackets(long txLossPackets) {
        this.txLossPackets = txLossPackets;
    }


    /**
     * set rx jitter value.
     *
     * @param rxJitter - rx jitter
     */
    public void setRxJitter(float rxJitter) {
        this.rxJitter = rxJitter;
    }

    /**
     * set tx jitter value.
     *
     * @param txJitter - tx jitter
     */
    public void setTxJitter(float txJitter) {
        this.txJitter = txJitter;
    }

    /**
     * set avg rtt value
     *
     * @param avgRTT - diff ms from request to response
     */
    public void setAvgRTT(float avgRTT) {
        this.avgRTT = avgRTT;
    }

    /**
     * set connection call duration.
     *
     * @param connectionDuration - call connected duration
     */
    public void setConnectionDuration(long connectionDuration) {
        this.connectionDuration = connectionDuration;
    }

    /**
     * set jb lost count.
     *
     * @param jbLost - lost count
     */
    public void setJbLost(long jbLost) {
        this.jbLost = jbLost;
    }

    /**
     * set jb packages empty count.
     *
     * @param jbEmpty - empty count
     */
    public void setJbEmpty(long jbEmpty) {
        this.jbEmpty = jbEmpty;
    }

    /**
     * set jb packages discard count.
     *
     * @param jbDiscard - discard count
     */
    public void setJbDiscard(long jbDiscard) {
        this.jbDiscard = jbDiscard;
    }

    /**
     * set video encode frames count.
     *
     * @param vFrameEncodeCnt - frames count
     */
    public void setVFrameEncodeCnt(long vFrameEncodeCnt) {
        this.vFrameEncodeCnt = vFrameEncodeCnt;
    }

    /**
     * set video decode frames count.
     *
     * @param vFrameDecodeCnt - frames count
     */
    public void setVFrameDecodeCnt(long vFrameDecodeCnt) {
        this.vFrameDecodeCnt = vFrameDecodeCnt;
    }

    /**
     * set video receive frames count.
     *
     * @param vFrameRecCnt - frames count
     */
    public void setVFrameRecCnt(long vFrameRecCnt) {
        this.vFrameRecCnt = vFrameRecCnt;
    }

    /**
     * set video frames played count.
     *
     * @param vFramePlayCnt - frames count
     */
    public void setVFramePlayCnt(long vFramePlayCnt) {
        this.vFramePlayCnt = vFramePlayCnt;
    }
}
