/*
 * Checks the resender that repeats unanswered sends. A send whose answer the test server drops is
 * resent and answered, with no duplicate stored or pushed. A send left unanswered fails with
 * NO_RESPONSE once the clock passes 30 s, while a cancelled send gets no reply at all. The Config
 * instruments the packet package so that its code reads the Robolectric clock, which the test
 * moves forward.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvatix.sdk.im.message.LTSendMessageResponse;
import com.syvatix.sdk.im.message.LTTextMessage;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.utils.ScheduleWorker;

import io.reactivex.Completable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * I16: sends wait for their answer and are resent (after logging in again if need be) until it
 * comes or their 30 s are up; the resender's clock is Robolectric's, which a test moves on.
 */
@Config(instrumentedPackages = "com.syvatix.sdk.im.packet")
public class ResendTest extends MessagingBase {

    @Test
    public void aSendWhoseAnswerWasLostIsResentAndStoredOnce() throws Exception {
        // The server keeps the message but drops its reply, so only a resend brings the answer.
        server.messages().loseNextAnswer(chID);
        Answer<LTSendMessageResponse> sent = new Answer<LTSendMessageResponse>() { };
        alice.sendMessage(text("once"), sent);

        String msgID = bobHeard.<LTSendMessageResponse>next("SendMessage").getMsgID();
        assertEquals(msgID, sent.next().getMsgID());
        // The resend is stored only once: the channel holds a single message, and bob has no
        // second push waiting.
        assertEquals(1, server.messages().messages(chID).size());
        assertNull(bobHeard.events.poll());
    }

    @Test
    public void anUnansweredSendEndsInNoResponseUnlessCancelled() throws Exception {
        server.messages().leaveUnanswered(chID);
        Answer<LTSendMessageResponse> unanswered = new Answer<LTSendMessageResponse>() { };
        Answer<LTSendMessageResponse> cancelled = new Answer<LTSendMessageResponse>() { };
        LTTextMessage withdrawn = text("withdrawn");
        alice.sendMessage(text("unanswered"), unanswered);
        alice.sendMessage(withdrawn, cancelled);
        // The test waits until the withdrawn send has a resend job, so the cancel below removes a
        // job that really exists.
        await(() -> im.packetResender.getJob(withdrawn.getTransID()) != null);
        // on the resender's own thread, so that no resend pass is under way meanwhile
        Completable.fromAction(() -> {
            im.cancelSendingMessage(withdrawn.getTransID());
            // 31 s is past the 30 s limit, so the next resend pass times out every job still
            // pending.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        }).subscribeOn(ScheduleWorker.getInstance().getSingleScheduler(im.getIMUserIDString())).blockingAwait();
        assertEquals(LTErrorInfo.ErrorCode.NO_RESPONSE, unanswered.error().getErrorCode());
        // the same resend pass would have ended the cancelled one too
        assertNull(cancelled.queue().poll(1, TimeUnit.SECONDS));
    }
}
