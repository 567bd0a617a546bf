/*
 * Sets up the SDK for each Robolectric test: initialise behind the licence as alice, load the
 * users, wait for the CA sync, point DNS at the server's responder, then take alice's IM manager
 * and record its connect and disconnect events; cleanUp wipes the SDK after each test. Tests read
 * the SDK's answers through three recorders, each buffering into a LinkedBlockingQueue that the
 * test thread polls with a timeout: Answer for single results, Items for streamed ones and Heard
 * for pushed events. login connects further users, and profileChanged, avatarStored and await poll
 * until an upload ends, storage holds a file or a condition holds.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvatix.sdk.Backend;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.im.channels.LTChannelPreferenceResponse;
import com.syvatix.sdk.im.channels.LTChannelProfileResponse;
import com.syvatix.sdk.im.channels.LTChannelUserProfileResponse;
import com.syvatix.sdk.im.channels.LTCreateChannelResponse;
import com.syvatix.sdk.im.channels.LTCreateNewsChannelResponse;
import com.syvatix.sdk.im.channels.LTDismissChannelResponse;
import com.syvatix.sdk.im.channels.LTInviteMemberResponse;
import com.syvatix.sdk.im.channels.LTJoinChannelResponse;
import com.syvatix.sdk.im.channels.LTKickMemberResponse;
import com.syvatix.sdk.im.channels.LTLeaveChannelResponse;
import com.syvatix.sdk.im.channels.LTMemberRoleResponse;
import com.syvatix.sdk.im.channels.LTSetChannelMemberProfileResponse;
import com.syvatix.sdk.im.message.LTCapabilityResponse;
import com.syvatix.sdk.im.message.LTCastVoteResponse;
import com.syvatix.sdk.im.message.LTChatResponse;
import com.syvatix.sdk.im.message.LTCreateVoteResponse;
import com.syvatix.sdk.im.message.LTDeleteAllMessagesResponse;
import com.syvatix.sdk.im.message.LTDeleteChannelMessageResponse;
import com.syvatix.sdk.im.message.LTDeleteMessagesResponse;
import com.syvatix.sdk.im.message.LTFileMessageStatus;
import com.syvatix.sdk.im.message.LTFileTransferResult;
import com.syvatix.sdk.im.message.LTMarkReadNewsResponse;
import com.syvatix.sdk.im.message.LTMarkReadResponse;
import com.syvatix.sdk.im.message.LTMeetSignalResponse;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.im.message.LTNewsMessageResponse;
import com.syvatix.sdk.im.message.LTRecallMessagesResponse;
import com.syvatix.sdk.im.message.LTScheduledInDueTimeMessageResponse;
import com.syvatix.sdk.im.message.LTScheduledMessageResponse;
import com.syvatix.sdk.im.message.LTScheduledVoteResponse;
import com.syvatix.sdk.im.message.LTSendMessageResponse;
import com.syvatix.sdk.im.message.LTSetMessageAttrResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageResponse;
import com.syvatix.sdk.im.users.LTModifyUserProfileResponse;
import com.syvatix.sdk.im.users.LTSetUserProfileResponse;
import com.syvatix.sdk.listener.LTCallbackObserverListener;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import stubserver.StubServer;

/**
 * Alice behind the licence against the backend stand-in: the users loaded from /wlogin, the
 * stand-in CA synced by init, the device's DNS server set to the stand-in's responder (whose SRV answer
 * names the XMPP port), and alice's IM manager with a listener that records connection events;
 * and the callbacks and listener that the tests read the SDK's answers and pushes with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class IMTestBase {

    /** The stand-in that has learnt the namespace of the query answers (see login). */
    private static StubServer primed;

    final Application context = RuntimeEnvironment.getApplication();
    final StubServer server = Backend.server();
    /**
     * Filled on the SDK's callback threads and drained by nextEvent on the test thread; the
     * blocking queue makes that hand-off thread-safe.
     */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    LTIMManager im;

    @Before
    public void setUpIM() throws Exception {
        Backend.initBehindLicence(context, "alice", "uuid-alice-0001");
        // blockingFirst waits until the users are loaded before the CA and DNS steps.
        LTSDK.getInstance().getUsers().blockingFirst();
        // await polls until the CA is synced and fails after 30 s.
        await(Backend.caSynced(context));
        Backend.useDnsResponder(context);
        im = LTSDK.getInstance().getIMManager("alice");
        im.setManagerListener(new LTIMManagerListener() {
            @Override
            public void onConnected(String userID) {
                events.add("connected " + userID);
            }

            @Override
            public void onDisconnected(String userID) {
                events.add("disconnected " + userID);
            }
        });
    }

    @After
    public void cleanUp() {
        // Wipes the SDK's state so the next test's setUpIM starts from scratch.
        LTSDK.clean(context).blockingFirst();
    }

    /**
     * The user's IM manager, logged in (bob is bound to alice, so both are users of this SDK),
     * with the listener if one is given. The first login to the stand-in makes a query whose item
     * has a prefix: the stand-in answers every query in the namespace it learns from those.
     */
    LTIMManager login(String userID, LTIMManagerListener listener) throws Exception {
        LTIMManager manager = LTSDK.getInstance().getIMManager(userID);
        // With a null listener, whatever listener is already set stays in place.
        if (listener != null) {
            manager.setManagerListener(listener);
        }
        Answer<Boolean> connected = new Answer<Boolean>() { };
        manager.connect(connected);
        assertEquals(true, connected.next());
        // primed is static and compared by identity, so each new server instance gets one priming
        // query, and only the first login to it makes one.
        if (primed != server) {
            Answer<LTQueryMessageResponse> history = new Answer<LTQueryMessageResponse>() { };
            manager.getMessageHelper().queryMessage(transID(), null, 0L, 1, history);
            history.next();
            primed = server;
        }
        return manager;
    }

    static String transID() {
        return UUID.randomUUID().toString();
    }

    /** A fresh group channel of alice and bob, made on the stand-in. */
    String channel() {
        // Creates the channel directly on the server, not through a helper, so no SDK answer is
        // involved.
        return server.channels().create(transID(), "group", "alice", List.of("bob")).chID;
    }

    /** Upload progress comes as STATUS_FILE results (a failed transfer fails); the profile change ends it. */
    static <R> R profileChanged(Answer<R> results, Function<R, LTFileMessageStatus> status,
            Function<R, List<LTFileTransferResult>> transfers) throws InterruptedException {
        // Loops until a STATUS_MESSAGE reply; if none comes, results.next() fails after 30 s with
        // "no answer".
        while (true) {
            R response = results.next();
            if (status.apply(response) == LTFileMessageStatus.STATUS_MESSAGE) {
                return response;
            }
            for (LTFileTransferResult transfer : transfers.apply(response)) {
                // A status counts as failed by its name's "_FAIL" suffix, and that name becomes
                // the assertion message.
                assertFalse(transfer.getStatus().name(), transfer.getStatus().name().endsWith("_FAIL"));
            }
        }
    }

    /** Whether the stand-in stores the profile image of the channel or user. */
    boolean avatarStored(String id) {
        // Matches storage paths of the form /Channel/Profile/<id>/<id>. with any extension, e.g.
        // chID + ".png".
        return server.state().objects().keySet().stream().anyMatch(path -> path.contains("/Channel/Profile/" + id + "/" + id + "."));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked every 20 ms, and the deadline only after it fails, so a
        // condition that holds at once never times out.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** The next connection event within 30 s, or null. */
    String nextEvent() throws InterruptedException {
        // poll returns null after 30 s; tests compare with assertEquals, so a missing event fails
        // showing null.
        return events.poll(30, TimeUnit.SECONDS);
    }

    /**
     * A result callback that keeps what it is given. The reply class is its type argument (LTIMManager reads it from the
     * listener's first generic interface), so make one as {@code new Answer<X>() { }}.
     */
    interface Answer<T> extends LTCallbackResultListener<T> {
        /**
         * An interface cannot hold instance fields, so queues are kept in one static map keyed by
         * the Answer; the anonymous subclasses keep Object's equals, so keys match by identity.
         * Weak keys let a queue go with its Answer, and the synchronized map lets SDK threads and
         * the test thread reach it together.
         */
        Map<Object, BlockingQueue<Object>> QUEUES = Collections.synchronizedMap(new WeakHashMap<>());

        default BlockingQueue<Object> queue() {
            // The queue is made on first use from either side, so a result that arrives before
            // next() is kept.
            return QUEUES.computeIfAbsent(this, k -> new LinkedBlockingQueue<>());
        }

        @Override
        default void onResult(T result) {
            queue().add(result);
        }

        @Override
        default void onError(LTErrorInfo errorInfo) {
            queue().add(errorInfo);
        }

        /** The next result within 30 s (failing on an error). */
        @SuppressWarnings("unchecked")
        default T next() throws InterruptedException {
            Object result = queue().poll(30, TimeUnit.SECONDS);
            assertNotNull("no answer", result);
            if (result instanceof LTErrorInfo) {
                // An error becomes an AssertionError with its message, so a test expecting success
                // fails at that call.
                throw new AssertionError(((LTErrorInfo) result).getErrorMessage());
            }
            return (T) result;
        }

        /** The error it ends in within 40 s (a send waits up to 30 s for its answer); a result fails. */
        default LTErrorInfo error() throws InterruptedException {
            // The 40 s wait outlasts a send's own 30 s wait, so an SDK-side timeout still shows up
            // here as an error.
            Object result = queue().poll(40, TimeUnit.SECONDS);
            if (!(result instanceof LTErrorInfo)) {
                // A timeout gives null, so the message reads "no error but null".
                throw new AssertionError("no error but " + result);
            }
            return (LTErrorInfo) result;
        }
    }

    /** A streamed-answer callback that keeps its items, then "complete" or the error. */
    static final class Items<T> implements LTCallbackObserverListener<T> {
        /**
         * Items, the "complete" marker and errors share one queue in arrival order.
         */
        final BlockingQueue<Object> items = new LinkedBlockingQueue<>();

        @Override
        public void onNext(T item) {
            items.add(item);
        }

        @Override
        public void onComplete() {
            items.add("complete");
        }

        @Override
        public void onError(LTErrorInfo errorInfo) {
            items.add(errorInfo);
        }

        /**
         * The item comes back untyped; the caller casts it or compares it with "complete" or an
         * LTErrorInfo.
         */
        Object next() throws InterruptedException {
            Object item = items.poll(30, TimeUnit.SECONDS);
            assertNotNull("no item", item);
            return item;
        }
    }

    /**
     * Records every pushed event as the callback's name and its response, and a disconnection as
     * "Disconnected" and "disconnected USERID".
     */
    static final class Heard extends LTIMManagerListener {
        /**
         * Each entry is a pair of the callback's name and its response.
         */
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        /**
         * The response of the next event of one of the callbacks within 30 s (passing over the events
         * before it).
         */
        @SuppressWarnings("unchecked")
        <T> T next(String... callbacks) throws InterruptedException {
            // Events of other callbacks are taken off the queue and lost, not put back.
            while (true) {
                Object[] event = events.poll(30, TimeUnit.SECONDS);
                // On a timeout the message names the callbacks that were awaited.
                assertNotNull("no " + String.join(" or ", callbacks), event);
                if (Arrays.asList(callbacks).contains(event[0])) {
                    return (T) event[1];
                }
            }
        }

        private void heard(String callback, Object response) {
            events.add(new Object[] {callback, response});
        }

        @Override
        public void onDisconnected(String userID) {
            heard("Disconnected", "disconnected " + userID);
        }

        @Override
        public void onIncomingCreateChannel(String userID, LTCreateChannelResponse response) {
            heard("CreateChannel", response);
        }

        @Override
        public void onIncomingDismissChannel(String userID, LTDismissChannelResponse response) {
            heard("DismissChannel", response);
        }

        @Override
        public void onIncomingChannelPreference(String userID, LTChannelPreferenceResponse response) {
            heard("ChannelPreference", response);
        }

        @Override
        public void onIncomingChannelProfile(String userID, LTChannelProfileResponse response) {
            heard("ChannelProfile", response);
        }

        @Override
        public void onIncomingCreatePublicNewsChannel(String userID, LTCreateNewsChannelResponse response) {
            heard("CreatePublicNewsChannel", response);
        }

        @Override
        public void onIncomingCreateCorpNewsChannel(String userID, LTCreateNewsChannelResponse response) {
            heard("CreateCorpNewsChannel", response);
        }

        @Override
        public void onIncomingJoinChannel(String userID, LTJoinChannelResponse response) {
            heard("JoinChannel", response);
        }

        @Override
        public void onIncomingInviteMember(String userID, LTInviteMemberResponse response) {
            heard("InviteMember", response);
        }

        @Override
        public void onIncomingKickMember(String userID, LTKickMemberResponse response) {
            heard("KickMember", response);
        }

        @Override
        public void onIncomingLeaveChannel(String userID, LTLeaveChannelResponse response) {
            heard("LeaveChannel", response);
        }

        @Override
        public void onIncomingMemberRole(String userID, LTMemberRoleResponse response) {
            heard("MemberRole", response);
        }

        @Override
        public void onIncomingSetChannelMemberProfile(String userID, LTSetChannelMemberProfileResponse response) {
            heard("SetChannelMemberProfile", response);
        }

        @Override
        public void onIncomingChannelUserProfile(String userID, LTChannelUserProfileResponse response) {
            heard("ChannelUserProfile", response);
        }

        @Override
        public void onIncomingMessage(String userID, LTMessageResponse response) {
            heard("Message", response);
        }

        @Override
        public void onIncomingSendMessage(String userID, LTSendMessageResponse response) {
            heard("SendMessage", response);
        }

        @Override
        public void onIncomingScheduledMessage(String userID, LTScheduledMessageResponse response) {
            heard("ScheduledMessage", response);
        }

        @Override
        public void onIncomingScheduledVoteResponse(String userID, LTScheduledVoteResponse response) {
            heard("ScheduledVoteResponse", response);
        }

        @Override
        public void onIncomingScheduledInDueTimeMessage(String userID, LTScheduledInDueTimeMessageResponse response) {
            heard("ScheduledInDueTimeMessage", response);
        }

        @Override
        public void onIncomingMarkRead(String userID, LTMarkReadResponse response) {
            heard("MarkRead", response);
        }

        @Override
        public void onIncomingMarkReadNews(String userID, LTMarkReadNewsResponse response) {
            heard("MarkReadNews", response);
        }

        @Override
        public void onIncomingCreateVoteMessage(String userID, LTCreateVoteResponse response) {
            heard("CreateVoteMessage", response);
        }

        @Override
        public void onIncomingCastVoteMessage(String userID, LTCastVoteResponse response) {
            heard("CastVoteMessage", response);
        }

        @Override
        public void onIncomingDeleteAllMessages(String userID, LTDeleteAllMessagesResponse response) {
            heard("DeleteAllMessages", response);
        }

        @Override
        public void onIncomingDeleteChannelMessage(String userID, LTDeleteChannelMessageResponse response) {
            heard("DeleteChannelMessage", response);
        }

        @Override
        public void onIncomingDeleteMessages(String userID, LTDeleteMessagesResponse response) {
            heard("DeleteMessages", response);
        }

        @Override
        public void onIncomingRecallMessage(String userID, LTRecallMessagesResponse response) {
            heard("RecallMessage", response);
        }

        @Override
        public void onIncomingNewsMessage(String userID, LTNewsMessageResponse response) {
            heard("NewsMessage", response);
        }

        @Override
        public void onIncomingSetAttrMessage(String userID, LTSetMessageAttrResponse response) {
            heard("SetAttrMessage", response);
        }

        @Override
        public void onIncomingSetUserProfile(String userID, LTSetUserProfileResponse response) {
            heard("SetUserProfile", response);
        }

        @Override
        public void onIncomingModifyUserProfile(String userID, LTModifyUserProfileResponse response) {
            heard("ModifyUserProfile", response);
        }

        @Override
        public void onIncomingMeetSignal(String userID, LTMeetSignalResponse response) {
            heard("MeetSignal", response);
        }

        @Override
        public void onIncomingCapabilityMessage(String userID, LTCapabilityResponse response) {
            heard("CapabilityMessage", response);
        }

        @Override
        public void onIncomingChatMessage(String userID, LTChatResponse response) {
            heard("ChatMessage", response);
        }
    }
}
