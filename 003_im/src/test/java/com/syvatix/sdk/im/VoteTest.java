/*
 * Two tests drive the vote API between the alice and bob clients that MessagingBase provides. In
 * the first test alice creates a vote in channel chID. Bob hears it as a CreateVoteMessage and
 * votes, and alice hears a CastVoteMessage. Three queries then check the tallies: the channel
 * list, the single vote, and the per-option counts. Each request gets a fresh transID() and its
 * own Answer, whose next() yields the response. The second test gives a start time in the future
 * and checks the two IDs that come back.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvatix.sdk.im.channels.LTChannelType;
import com.syvatix.sdk.im.message.LTCastVoteResponse;
import com.syvatix.sdk.im.message.LTCreateVoteResponse;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.im.message.LTScheduledVoteResponse;
import com.syvatix.sdk.im.message.LTVoteOption;
import com.syvatix.sdk.im.queries.LTQueryVoteOptionResponse;
import com.syvatix.sdk.im.queries.LTQueryVoteResponse;

import org.junit.Test;

import java.util.List;

/** I14: votes: created, cast, listed with their counts, and scheduled to open later. */
public class VoteTest extends MessagingBase {

    /**
     * Both options go in with a null ID and no votes. The IDs used to cast are read back from the
     * created vote's options, in the same order.
     */
    final List<LTVoteOption> options = List.of(new LTVoteOption(null, "pizza", 0), new LTVoteOption(null, "sushi", 0));

    @Test
    public void aVoteIsCastAndCounted() throws Exception {
        Answer<LTCreateVoteResponse> created = new Answer<LTCreateVoteResponse>() { };
        // The vote is created in chID as a GROUP channel. Bob hears it as a CreateVoteMessage
        // whose content is the question.
        alice.createVote(transID(), chID, LTChannelType.GROUP, "Lunch?", options, 1L, null, null, created);
        LTCreateVoteResponse vote = created.next();
        String sushi = vote.getOptions().get(1).getMsgID();
        assertEquals("Lunch?", bobHeard.<LTCreateVoteResponse>next("CreateVoteMessage").getMsgContent());

        // Bob votes for the second option. His own answer and alice's broadcast both name that
        // option's message ID, and the broadcast gives bob as sender.
        Answer<LTCastVoteResponse> cast = new Answer<LTCastVoteResponse>() { };
        bob.castVote(transID(), sushi, cast);
        assertEquals(sushi, cast.next().getOptionMsgID());
        LTCastVoteResponse heard = aliceHeard.next("CastVoteMessage");
        assertEquals(sushi, heard.getOptionMsgID());
        assertEquals("bob", heard.getSenderID());

        Answer<LTQueryVoteResponse> list = new Answer<LTQueryVoteResponse>() { };
        // The list for chID holds only this vote, and its second option counts bob's one vote.
        alice.queryVotingList(transID(), chID, 0, 10, list);
        LTQueryVoteResponse votes = list.next();
        assertEquals(1, votes.getCount());
        assertEquals(1, votes.getVotes().get(0).getOptions().get(1).getVotingCount());
        Answer<LTQueryVoteResponse> one = new Answer<LTQueryVoteResponse>() { };
        // This overload takes the vote's message ID instead of a channel and returns just that
        // vote.
        bob.queryVotingList(transID(), vote.getMsgID(), one);
        assertEquals("Lunch?", one.next().getVotes().get(0).getMsgContent());
        Answer<LTQueryVoteOptionResponse> counts = new Answer<LTQueryVoteOptionResponse>() { };
        // Counts can also be asked for per option ID; the sushi option alone reports 1.
        alice.queryVotingOptionList(transID(), List.of(sushi), counts);
        assertEquals(1, counts.next().getOptions().get(0).getVotingCount());
    }

    @Test
    public void aScheduledVoteOpensLater() throws Exception {
        Answer<LTCreateVoteResponse> created = new Answer<LTCreateVoteResponse>() { };
        // The start time is one second ahead, so the answer is an LTScheduledVoteResponse rather
        // than a plain vote.
        alice.createVote(transID(), chID, LTChannelType.GROUP, "Dinner?", options, 1L, System.currentTimeMillis() + 1000, null, created);
        LTCreateVoteResponse scheduled = created.next();
        assertTrue(scheduled instanceof LTScheduledVoteResponse);
        // The scheduled answer carries two IDs. getVoteMsgID is the vote that bob receives.
        // getMsgID is the scheduled message, and alice later sees it in a
        // ScheduledInDueTimeMessage.
        String voteID = ((LTScheduledVoteResponse) scheduled).getVoteMsgID();

        assertEquals(voteID, bobHeard.<LTCreateVoteResponse>next("CreateVoteMessage").getMsgID());
        assertEquals(scheduled.getMsgID(), aliceHeard.<LTMessageResponse>next("ScheduledInDueTimeMessage").getMsgID());
    }
}
