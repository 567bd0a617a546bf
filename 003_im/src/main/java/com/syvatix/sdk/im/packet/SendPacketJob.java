/*
 * Holds one sent stanza together with what is needed to track its answer: the result listener, the
 * send time, a timeout and maximum wait, and counters for retries, timeout ticks and received
 * packets. Every field gets a getter from the class-level annotation, but only the three counters
 * can be changed after construction.
 */
package com.syvatix.sdk.im.packet;

import com.syvatix.sdk.listener.LTCallbackResultListener;

import lombok.Getter;
import lombok.Setter;

import org.jivesoftware.smack.packet.Stanza;

@Getter
public class SendPacketJob {

    Stanza stanza;
    LTCallbackResultListener listener;
    long sendtime;
    @Setter
    int retry;
    long timeout;
    long maxWaitSeconds;
    @Setter
    long timeoutTicks;
    @Setter
    int packetCount;
    /**
     * Stays null when the job is built with the five-argument constructor; only the six-argument
     * constructor sets it.
     */
    StreamingResponsePacket streamingResponsePacket;

    public SendPacketJob(Stanza stanza, LTCallbackResultListener listener, long sendtime, long timeout, long maxWaitSeconds) {
        this.stanza = stanza;
        this.listener = listener;
        this.sendtime = sendtime;
        this.retry = 0;
        this.timeout = timeout;
        this.maxWaitSeconds = maxWaitSeconds;
        // Both constructors start retry, timeoutTicks and packetCount at zero.
        this.timeoutTicks = 0;
        this.packetCount = 0;
    }

    public SendPacketJob(Stanza stanza, LTCallbackResultListener listener, long sendtime, long timeout, long maxWaitSeconds, StreamingResponsePacket streamingResponsePacket) {
        this.stanza = stanza;
        this.listener = listener;
        this.sendtime = sendtime;
        this.retry = 0;
        this.timeout = timeout;
        this.maxWaitSeconds = maxWaitSeconds;
        this.streamingResponsePacket = streamingResponsePacket;
        this.timeoutTicks = 0;
        this.packetCount = 0;
    }
}
