/*
 * Checks that while alice is not logged in, meet calls go over the IM REST API. Bob logs in and
 * opens a meet room, and alice's stored access token is set to run out now. Alice's meet helper
 * then finds the room by channel and sends a reject signal that reaches bob, and her token has
 * been replaced along the way. A refused command must fail the blocking call and send nothing to
 * the global Rx error handler.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syvatix.sdk.im.message.LTMeetSignalResponse;
import com.syvatix.sdk.im.video.LTMeetHelper;
import com.syvatix.sdk.user.LTUserManager;

import org.junit.Test;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * I17: while alice is not logged in, the meet query and signal go over the IM REST API, with an
 * access token fetched anew once the stored one has run out; a refused command is an error for
 * the caller only (no undelivered error, which ends an app).
 */
public class RestFallbackTest extends IMTestBase {

    @Test
    public void offlineTheMeetQueryAndSignalGoOverRest() throws Exception {
        String chID = channel();
        Heard bobHeard = new Heard();
        LTIMManager bob = login("bob", bobHeard);
        // The room is created with a lifetime of 3,600,000 ms, which is one hour.
        String meetID = bob.getMeetHelper().createMeetRoom(transID(), chID, true, null, 3_600_000L).blockingFirst().getMeetID();
        // Setting the expiry to the current time makes the stored token count as run out, so the
        // first REST call has to fetch a new one.
        LTUserManager.getInstance().updateAccessToken("alice", "run-out-token", System.currentTimeMillis());

        LTMeetHelper meet = im.getMeetHelper();
        assertEquals(meetID, meet.queryMeetRoomInfoByChID(transID(), chID).blockingFirst().getResult().get(0).getMeetID());
        assertTrue(meet.rejectMeet(transID(), chID, meetID, "bob", "Bob", "Standup").blockingFirst().isSuccess());
        assertEquals(chID, bobHeard.<LTMeetSignalResponse>next("MeetSignal").getChID());
        assertNotEquals("run-out-token", LTUserManager.getInstance().getUser("alice").getAccessToken());
        // Alice is still not connected, which shows the calls above went over REST.
        assertFalse(im.isConnected());

        BlockingQueue<Throwable> undelivered = new LinkedBlockingQueue<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        try {
            // blockingFirst rethrows the refused command's error as a RuntimeException.
            assertThrows(RuntimeException.class, () -> im.sendIMHttpClientRequest("no_such_command", Map.of()).blockingFirst());
            assertNull(undelivered.poll(1, TimeUnit.SECONDS));
        } finally {
            // The handler is reset in finally, so a failed assertion does not leave it in place
            // for later tests.
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
