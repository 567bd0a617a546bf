package com.syvatix.sdk.im;

import static org.junit.Assert.assertNotNull;

import com.syvatix.sdk.im.message.LTMeetSignalResponse;
import com.syvatix.sdk.im.message.LTSendMessageResponse;
import com.syvatix.sdk.im.queries.LTQueryUserDataResponse;
import com.syvatix.sdk.im.users.LTModifyUserProfileResponse;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;

import org.junit.Before;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Alice logged in; bob logs in where a job has a second user, with a listener that keeps the
 * events pushed to him.
 */
public abstract class UsersBase extends IMTestBase {

    final BlockingQueue<Object> bobHeard = new LinkedBlockingQueue<>();

    @Before
    public void logInAlice() throws Exception {
        login("alice", null);
        // the stand-in learns the namespace of its query results from the first prefixed query item
        Answer<LTQueryUserDataResponse> phone = new Answer<>();
        im.getUserHelper().queryPhoneNumber(transID(), Set.of("alice"), phone);
        phone.get();
    }

    LTIMManager loginBob() throws Exception {
        return login("bob", new LTIMManagerListener() {
            @Override
            public void onDisconnected(String userID) {
                bobHeard.add("disconnected " + userID);
            }

            @Override
            public void onIncomingModifyUserProfile(String userID, LTModifyUserProfileResponse response) {
                bobHeard.add(response);
            }

            @Override
            public void onIncomingMeetSignal(String userID, LTMeetSignalResponse response) {
                bobHeard.add(response);
            }

            @Override
            public void onIncomingSendMessage(String userID, LTSendMessageResponse response) {
                bobHeard.add(response);
            }
        });
    }

    static String transID() {
        return UUID.randomUUID().toString();
    }

    /** What bob heard next within 30 s. */
    Object bobHeard() throws InterruptedException {
        Object heard = bobHeard.poll(30, TimeUnit.SECONDS);
        assertNotNull("bob heard nothing", heard);
        return heard;
    }

    /** A callback that keeps every result and error, in order. */
    static class Results<T> implements LTCallbackResultListener<T> {
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

        @Override
        public void onResult(T result) {
            queue.add(result);
        }

        @Override
        public void onError(LTErrorInfo errorInfo) {
            queue.add(errorInfo);
        }

        /** The next result within 30 s; an error fails. */
        @SuppressWarnings("unchecked")
        T next() throws InterruptedException {
            Object result = queue.poll(30, TimeUnit.SECONDS);
            assertNotNull("no answer", result);
            if (result instanceof LTErrorInfo) {
                throw new AssertionError(((LTErrorInfo) result).getErrorMessage());
            }
            return (T) result;
        }

        /** The next error within 30 s; a result fails. */
        LTErrorInfo error() throws InterruptedException {
            Object result = queue.poll(30, TimeUnit.SECONDS);
            if (!(result instanceof LTErrorInfo)) {
                throw new AssertionError("no error but " + result);
            }
            return (LTErrorInfo) result;
        }
    }
}
