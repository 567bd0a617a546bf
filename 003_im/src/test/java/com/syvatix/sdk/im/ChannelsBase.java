package com.syvatix.sdk.im;

import static org.junit.Assert.assertNotNull;

import com.syvatix.sdk.im.channels.LTChannelHelper;
import com.syvatix.sdk.im.channels.LTChannelProfileResponse;
import com.syvatix.sdk.im.channels.LTCreateChannelResponse;
import com.syvatix.sdk.im.channels.LTDismissChannelResponse;
import com.syvatix.sdk.im.channels.LTInviteMemberResponse;
import com.syvatix.sdk.im.channels.LTJoinChannelResponse;
import com.syvatix.sdk.im.channels.LTKickMemberResponse;
import com.syvatix.sdk.im.channels.LTLeaveChannelResponse;
import com.syvatix.sdk.im.channels.LTMemberProfile;
import com.syvatix.sdk.im.channels.LTMemberRoleResponse;
import com.syvatix.sdk.im.channels.LTSetChannelMemberProfileResponse;
import com.syvatix.sdk.im.message.LTMemberModel;
import com.syvatix.sdk.im.queries.LTQueryChannelsReadTimeResponse;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.listener.LTCallbackObserverListener;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;

import org.junit.Before;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Alice and bob logged in, each with their channel helper and a listener that records the channel events pushed to them. */
public abstract class ChannelsBase extends IMTestBase {

    final BlockingQueue<LTMessageResponse> aliceHeard = new LinkedBlockingQueue<>();
    final BlockingQueue<LTMessageResponse> bobHeard = new LinkedBlockingQueue<>();
    LTChannelHelper alice;
    LTChannelHelper bob;
    LTIMManager bobIM;

    @Before
    public void logInBoth() throws Exception {
        alice = login("alice", heard(aliceHeard)).getChannelHelper();
        bobIM = login("bob", heard(bobHeard));
        bob = bobIM.getChannelHelper();
        // the stand-in answers the queries in the namespace it learns from the first query with a prefix
        Reply<LTQueryChannelsReadTimeResponse> readTimes = new Reply<LTQueryChannelsReadTimeResponse>() { };
        alice.queryChannelReadTime(transID(), null, readTimes);
        readTimes.next();
    }

    private static LTIMManagerListener heard(BlockingQueue<LTMessageResponse> queue) {
        return new LTIMManagerListener() {
            @Override
            public void onIncomingCreateChannel(String userID, LTCreateChannelResponse response) {
                queue.add(response);
            }

            @Override
            public void onIncomingDismissChannel(String userID, LTDismissChannelResponse response) {
                queue.add(response);
            }

            @Override
            public void onIncomingChannelProfile(String userID, LTChannelProfileResponse response) {
                queue.add(response);
            }

            @Override
            public void onIncomingJoinChannel(String userID, LTJoinChannelResponse response) {
                queue.add(response);
            }

            @Override
            public void onIncomingInviteMember(String userID, LTInviteMemberResponse response) {
                queue.add(response);
            }

            @Override
            public void onIncomingKickMember(String userID, LTKickMemberResponse response) {
                queue.add(response);
            }

            @Override
            public void onIncomingLeaveChannel(String userID, LTLeaveChannelResponse response) {
                queue.add(response);
            }

            @Override
            public void onIncomingMemberRole(String userID, LTMemberRoleResponse response) {
                queue.add(response);
            }

            @Override
            public void onIncomingSetChannelMemberProfile(String userID, LTSetChannelMemberProfileResponse response) {
                queue.add(response);
            }
        };
    }

    static String transID() {
        return UUID.randomUUID().toString();
    }

    static String newChannelID() {
        return "group-" + UUID.randomUUID();
    }

    static Set<LTMemberModel> members(String... userIDs) {
        Set<LTMemberModel> set = new HashSet<>();
        for (String userID : userIDs) {
            set.add(new LTMemberModel(userID));
        }
        return set;
    }

    /** The userIDs of the members a member action names, sorted. */
    static Set<String> ids(Set<LTMemberProfile> members) {
        Set<String> ids = new TreeSet<>();
        members.forEach(m -> ids.add(m.getUserID()));
        return ids;
    }

    /** The next event pushed to the user within 30 s. */
    @SuppressWarnings("unchecked")
    static <T extends LTMessageResponse> T next(BlockingQueue<LTMessageResponse> heard) throws InterruptedException {
        LTMessageResponse event = heard.poll(30, TimeUnit.SECONDS);
        assertNotNull("nothing heard", event);
        return (T) event;
    }

    /** A group channel of alice (its admin) and the others, made by alice; bob's push of it is taken. */
    String group(String... others) throws Exception {
        String chID = newChannelID();
        Reply<LTCreateChannelResponse> created = new Reply<LTCreateChannelResponse>() { };
        alice.createGroupChannel(transID(), chID, "Team", members(others), created);
        created.next();
        if (Arrays.asList(others).contains("bob")) {
            next(bobHeard);
        }
        return chID;
    }

    /**
     * A result callback that keeps what it is given. The reply class is its type argument (LTIMManager reads it from the
     * listener's first generic interface), so make one as {@code new Reply<X>() { }}.
     */
    interface Reply<T> extends LTCallbackResultListener<T> {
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

        /** The error it ends in within 30 s. */
        default LTErrorInfo error() throws InterruptedException {
            Object result = queue().poll(30, TimeUnit.SECONDS);
            assertNotNull("no error", result);
            return (LTErrorInfo) result;
        }
    }

    /** A streamed-answer callback that keeps its items, then "complete" or the error. */
    static final class Items<T> implements LTCallbackObserverListener<T> {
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
}
