/*
 * Gives the channel tests two logged-in users, alice and bob, each with a channel helper and a
 * Heard listener that queues the channel events pushed to them. logInBoth runs before every test,
 * so both connections exist before any helper call. Tests build groups with group, which waits for
 * alice's create answer and takes bob's create push so that later next(bobHeard) calls see only
 * newer events. members, ids and next shape the inputs and read the outputs.
 */
package com.syvatix.sdk.im;

import com.syvatix.sdk.im.channels.LTChannelHelper;
import com.syvatix.sdk.im.channels.LTCreateChannelResponse;
import com.syvatix.sdk.im.channels.LTMemberProfile;
import com.syvatix.sdk.im.message.LTMemberModel;
import com.syvatix.sdk.im.message.LTMessageResponse;

import org.junit.Before;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/** Alice and bob logged in, each with their channel helper and a listener that records the channel events pushed to them. */
public abstract class ChannelsBase extends IMTestBase {

    /** The callbacks of the channel events. */
    static final String[] CHANNEL_EVENTS = {"CreateChannel", "DismissChannel", "ChannelProfile", "JoinChannel", "InviteMember",
        "KickMember", "LeaveChannel", "MemberRole", "SetChannelMemberProfile"};

    /**
     * One queue per user, kept for the whole test: an event left unread stays queued and can be
     * returned by a later next.
     */
    final Heard aliceHeard = new Heard();
    final Heard bobHeard = new Heard();
    LTChannelHelper alice;
    LTChannelHelper bob;
    LTIMManager bobIM;

    @Before
    public void logInBoth() throws Exception {
        // alice logs in first, so on a new server her login makes the priming query and bob's
        // login skips it.
        alice = login("alice", aliceHeard).getChannelHelper();
        bobIM = login("bob", bobHeard);
        bob = bobIM.getChannelHelper();
    }

    static String newChannelID() {
        // A random UUID keeps channel IDs from clashing between tests that share a server.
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
        // A TreeSet collapses duplicate userIDs, so a member named twice counts once.
        Set<String> ids = new TreeSet<>();
        members.forEach(m -> ids.add(m.getUserID()));
        return ids;
    }

    /** The next channel event pushed to the user within 30 s. */
    static <T extends LTMessageResponse> T next(Heard heard) throws InterruptedException {
        // Events whose name is not in CHANNEL_EVENTS, such as "ChannelPreference" or "Message",
        // are passed over and dropped from the queue.
        return heard.next(CHANNEL_EVENTS);
    }

    /** A group channel of alice (its admin) and the others, made by alice; bob's push of it is taken. */
    String group(String... others) throws Exception {
        String chID = newChannelID();
        // An anonymous subclass is needed so that the reply type stays on a concrete class for
        // LTIMManager to read.
        Answer<LTCreateChannelResponse> created = new Answer<LTCreateChannelResponse>() { };
        alice.createGroupChannel(transID(), chID, "Team", members(others), created);
        created.next();
        // Only a member gets the create push, so bob's queue is drained only when he was added;
        // otherwise next would wait 30 s and fail.
        if (Arrays.asList(others).contains("bob")) {
            next(bobHeard);
        }
        return chID;
    }
}
