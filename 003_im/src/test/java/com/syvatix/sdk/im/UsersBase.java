/*
 * Logs alice in without a listener before each user test. Tests that need a second user call
 * loginBob, whose pushed events go to bobHeard. Those events are then read with bobHeard(), which
 * waits for the next event of four kinds.
 */
package com.syvatix.sdk.im;

import org.junit.Before;

/**
 * Alice logged in; bob logs in where a job has a second user, with a listener that keeps the
 * events pushed to him.
 */
public abstract class UsersBase extends IMTestBase {

    final Heard bobHeard = new Heard();

    @Before
    public void logInAlice() throws Exception {
        login("alice", null);
    }

    LTIMManager loginBob() throws Exception {
        return login("bob", bobHeard);
    }

    /** What bob heard next within 30 s: his disconnection, a profile change, a meet signal or a message. */
    Object bobHeard() throws InterruptedException {
        // Returns the first of these events, whichever arrives first, and callers cast it to the
        // type they expect.
        return bobHeard.next("Disconnected", "ModifyUserProfile", "MeetSignal", "SendMessage");
    }
}
