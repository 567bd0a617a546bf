package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
import com.syvatix.sdk.im.message.LTMarkReadNewsResponse;
import com.syvatix.sdk.im.message.LTMarkReadResponse;
import com.syvatix.sdk.im.message.LTMeetSignalResponse;
import com.syvatix.sdk.im.message.LTMessage;
import com.syvatix.sdk.im.message.LTMessageHelper;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.im.message.LTNewsMessageResponse;
import com.syvatix.sdk.im.message.LTRecallMessagesResponse;
import com.syvatix.sdk.im.message.LTScheduledInDueTimeMessageResponse;
import com.syvatix.sdk.im.message.LTScheduledMessageResponse;
import com.syvatix.sdk.im.message.LTScheduledVoteResponse;
import com.syvatix.sdk.im.message.LTSendMessageResponse;
import com.syvatix.sdk.im.message.LTSetMessageAttrResponse;
import com.syvatix.sdk.im.message.LTTextMessage;
import com.syvatix.sdk.im.queries.LTQueryMessageResponse;
import com.syvatix.sdk.im.users.LTModifyUserProfileResponse;
import com.syvatix.sdk.im.users.LTSetUserProfileResponse;
import com.syvatix.sdk.listener.LTCallbackObserverListener;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;

import org.junit.After;
import org.junit.Before;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Alice and bob logged in, each with a listener that records the pushed events, and a fresh
 * channel of the two.
 */
public abstract class MessagingBase extends IMTestBase {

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
        RxJavaPlugins.setErrorHandler(undelivered::add);
        login("alice", aliceHeard);
        bobIM = login("bob", bobHeard);
        alice = im.getMessageHelper();
        bob = bobIM.getMessageHelper();
        chID = channel();
        firstQuery(im);
    }

    @After
    public void noUndeliveredErrors() {
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(List.of(), undelivered);
    }

    /**
     * A first query with a prefix in its item: the stand-in answers every query in the namespace
     * it learns from those.
     */
    static void firstQuery(LTIMManager manager) throws InterruptedException {
        Got<LTQueryMessageResponse> history = new Got<LTQueryMessageResponse>() { };
        manager.getMessageHelper().queryMessage(transID(), null, 0L, 1, history);
        history.next();
    }

    /** A fresh group channel of alice and bob. */
    String channel() {
        return server.channels().create(transID(), "group", "alice", List.of("bob")).chID;
    }

    static String transID() {
        return UUID.randomUUID().toString();
    }

    static LTSendMessageResponse send(LTMessageHelper helper, LTMessage message) throws InterruptedException {
        Got<LTSendMessageResponse> sent = new Got<LTSendMessageResponse>() { };
        helper.sendMessage(message, sent);
        return sent.next();
    }

    LTTextMessage text(String content) {
        return LTTextMessage.builder().transID(transID()).chID(chID).msgContent(content).build();
    }

    /**
     * A result callback that keeps what it is given. The reply class is its type argument
     * (LTIMManager reads it from the listener's first generic interface).
     */
    interface Got<T> extends LTCallbackResultListener<T> {
        Map<Object, BlockingQueue<Object>> QUEUES = Collections.synchronizedMap(new WeakHashMap<>());

        default BlockingQueue<Object> queue() {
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
                throw new AssertionError(((LTErrorInfo) result).getErrorMessage());
            }
            return (T) result;
        }

        /** The error it ends in within 40 s (a send waits up to 30 s for its answer). */
        default LTErrorInfo error() throws InterruptedException {
            Object result = queue().poll(40, TimeUnit.SECONDS);
            assertNotNull("no error", result);
            return (LTErrorInfo) result;
        }
    }

    /** A streamed-answer callback that keeps its items, then "complete" or the error. */
    static final class Stream<T> implements LTCallbackObserverListener<T> {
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

        Object next() throws InterruptedException {
            Object item = items.poll(30, TimeUnit.SECONDS);
            assertNotNull("no item", item);
            return item;
        }
    }

    /** Records every pushed event as the callback's name and its response. */
    static final class Heard extends LTIMManagerListener {
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        /** The response of the next event of the callback within 30 s (passing over the events before it). */
        @SuppressWarnings("unchecked")
        <T> T next(String callback) throws InterruptedException {
            while (true) {
                Object[] event = events.poll(30, TimeUnit.SECONDS);
                assertNotNull("no " + callback, event);
                if (callback.equals(event[0])) {
                    return (T) event[1];
                }
            }
        }

        private void heard(String callback, Object response) {
            events.add(new Object[] {callback, response});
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
