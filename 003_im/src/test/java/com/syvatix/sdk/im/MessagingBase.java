/*
 * Before each messaging test, logs in two users, each with a listener that records pushed events,
 * and opens a new channel shared by both. After each test, it fails the test if any Rx error went
 * to the global error handler instead of to a subscriber. Subclasses use send to wait for a send's
 * single reply and text to build a text message for the channel with a fresh transID.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;

import com.syvatix.sdk.im.message.LTMessage;
import com.syvatix.sdk.im.message.LTMessageHelper;
import com.syvatix.sdk.im.message.LTSendMessageResponse;
import com.syvatix.sdk.im.message.LTTextMessage;

import org.junit.After;
import org.junit.Before;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Alice and bob logged in, each with a listener that records the pushed events, and a fresh
 * channel of the two.
 */
public abstract class MessagingBase extends IMTestBase {

    /**
     * Each Heard records the events pushed to its user, and tests take them with next by event
     * name.
     */
    final Heard aliceHeard = new Heard();
    final Heard bobHeard = new Heard();
    LTMessageHelper alice;
    LTMessageHelper bob;
    LTIMManager bobIM;
    String chID;

    /** Errors that no one took (on a device they end the app). */
    final List<Throwable> undelivered = new CopyOnWriteArrayList<>();

    @Before
    public void logInBoth() throws Exception {
        // The handler is installed before login, so errors raised during setup are collected too.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        login("alice", aliceHeard);
        bobIM = login("bob", bobHeard);
        alice = im.getMessageHelper();
        bob = bobIM.getMessageHelper();
        chID = channel();
    }

    @After
    public void noUndeliveredErrors() {
        // The handler is reset before the assertion, so it does not outlive the test even when the
        // assertion fails.
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(List.of(), undelivered);
    }

    /**
     * Sends the message and returns its first reply. File sends in the tests reply more than once,
     * so they call sendMessage directly instead.
     */
    static LTSendMessageResponse send(LTMessageHelper helper, LTMessage message) throws InterruptedException {
        Answer<LTSendMessageResponse> sent = new Answer<LTSendMessageResponse>() { };
        helper.sendMessage(message, sent);
        return sent.next();
    }

    LTTextMessage text(String content) {
        // Builds a text for the shared channel, with a transID taken from transID() on each call.
        return LTTextMessage.builder().transID(transID()).chID(chID).msgContent(content).build();
    }
}
