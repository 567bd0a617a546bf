/*
 * Exercises the channel queries against the test server through alice, bob and their IM managers,
 * using ChannelsBase helpers such as group, members and newChannelID. Each test sets up channels
 * and messages on the server and runs one query. It collects the result with an Answer for a
 * single reply or Items for a stream that ends with the string "complete", then compares IDs,
 * times or counts. The helpers read a channel's updateTime or a message's sendTime straight from
 * the server, so the expected values come from the same source that answers.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvatix.sdk.im.channels.LTChannelResponse;
import com.syvatix.sdk.im.channels.LTChannelRole;
import com.syvatix.sdk.im.channels.LTChannelType;
import com.syvatix.sdk.im.channels.LTCreateChannelResponse;
import com.syvatix.sdk.im.channels.LTMemberPrivilege;
import com.syvatix.sdk.im.message.LTMarkReadResponse;
import com.syvatix.sdk.im.message.LTMessageSortType;
import com.syvatix.sdk.im.queries.LTChannelReadTime;
import com.syvatix.sdk.im.queries.LTQueryChannelMembersResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelReadInfoResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelsReadTimeResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelsResponse;
import com.syvatix.sdk.im.queries.LTQueryUnreadChannelsResponse;
import com.syvatix.sdk.im.queries.LTReadInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** H12-H17: alice's and bob's channel lists, read times, unread channels and members, through their channel helpers. */
public class ChannelQueriesTest extends ChannelsBase {

    /** The channels of one answered list query (its single batch), after which the stream is complete. */
    private static List<String> listed(Items<LTQueryChannelsResponse> query) throws Exception {
        // Takes exactly two items, the single batch and then the completion marker; a second batch
        // would fail the equality check.
        List<String> chIDs = chIDs((LTQueryChannelsResponse) query.next());
        assertEquals("complete", query.next());
        return chIDs;
    }

    /**
     * Keeps the server's order, which the paging tests compare against.
     */
    private static List<String> chIDs(LTQueryChannelsResponse response) {
        List<String> chIDs = new ArrayList<>();
        response.getChannels().forEach(c -> chIDs.add(c.getChID()));
        return chIDs;
    }

    private long updateTime(String chID) {
        // Read from the server's own channel record so that since-queries can use an exact
        // boundary.
        return server.channels().channel(chID).updateTime;
    }

    /** A message from bob into the channel; gives its send time. */
    private long fromBob(String chID) {
        // Posting as bob gives the channel a latest message that alice has not read; sendTime
        // arrives as a Long in the server's map.
        return (Long) server.messages().post(chID, "bob", Map.of("msgType", 1, "msgContent", "hi")).get("sendTime");
    }

    private void markRead(LTIMManager manager, String chID, long markTS) throws Exception {
        // Waits for the mark-read answer, so later queries see the new read time.
        Answer<LTMarkReadResponse> marked = new Answer<LTMarkReadResponse>() { };
        manager.getMessageHelper().markRead(transID(), chID, markTS, marked);
        marked.next();
    }

    @Test
    public void h12ChannelsByIDByTypeAndChangedSince() throws Exception {
        // group with "bob" gives a channel of alice and bob in which alice is expected to hold
        // ADMIN with subject Team.
        String chID = group("bob");
        Items<LTQueryChannelsResponse> one = new Items<>();
        alice.queryChannel(transID(), chID, true, one);
        LTChannelResponse channel = ((LTQueryChannelsResponse) one.next()).getChannels().get(0);
        assertEquals(List.of(chID, "Team", LTChannelRole.ADMIN),
                List.of(channel.getChID(), channel.getSubject(), channel.getPrivilege().getRoleID()));
        // Member IDs are sorted because the server's order is not what is being checked.
        assertEquals(List.of("alice", "bob"), channel.getMemberPrivilege().stream().map(LTMemberPrivilege::getUserID).sorted().toList());
        assertEquals("complete", one.next());

        Answer<LTCreateChannelResponse> created = new Answer<LTCreateChannelResponse>() { };
        String corpChannel = newChannelID();
        // An enterprise channel next to the group gives the type filter one channel to keep and
        // one to drop.
        alice.createEnterpriseChannel(transID(), corpChannel, "Corp", null, members(), false, created);
        created.next();
        Items<LTQueryChannelsResponse> byType = new Items<>();
        alice.queryChannel(transID(), List.of(LTChannelType.ENTERPRISE), false, null, byType);
        List<String> enterprise = listed(byType);
        assertTrue(enterprise.contains(corpChannel));
        assertFalse(enterprise.contains(chID));

        Items<LTQueryChannelsResponse> since = new Items<>();
        // Querying from the group's own updateTime returns only the enterprise channel, which
        // shows the bound is exclusive and that the group itself is left out.
        alice.queryChannel(transID(), updateTime(chID), false, null, since);
        assertEquals(List.of(corpChannel), listed(since));
    }

    @Test
    public void h12ChannelsPagedSortedAndStreamedInBatches() throws Exception {
        // before is the updateTime of a throwaway channel created first, so the three channels
        // below all come after it.
        long before = updateTime(group());
        String first = group();
        String second = group();
        String third = group();
        // Only first gets a message, which puts it ahead under the last-message sort; second and
        // third follow.
        fromBob(first);

        // newest last message first, two a page
        Items<LTQueryChannelsResponse> page = new Items<>();
        // A page size of 2 starting from before stops at first and second.
        alice.queryChannel(transID(), null, before, 2, false, null, LTMessageSortType.SORT_LAST_MESSAGE_TIME, true, page);
        assertEquals(List.of(first, second), listed(page));
        Items<LTQueryChannelsResponse> nextPage = new Items<>();
        // Passing second as the cursor continues after it, leaving only third.
        alice.queryChannel(transID(), null, before, 2, false, second, LTMessageSortType.SORT_LAST_MESSAGE_TIME, true, nextPage);
        assertEquals(List.of(third), listed(nextPage));

        Items<LTQueryChannelsResponse> batches = new Items<>();
        // The streaming form with batch size 2 splits three channels into batch 1 of 2 and batch 2
        // of 2, each response carrying its number and the total.
        alice.queryChannel(transID(), before, false, 2, batches);
        LTQueryChannelsResponse batch1 = (LTQueryChannelsResponse) batches.next();
        LTQueryChannelsResponse batch2 = (LTQueryChannelsResponse) batches.next();
        assertEquals(List.of(1L, 2L, 2L, 2L),
                List.of(batch1.getBatchNo(), batch1.getBatchTotal(), batch2.getBatchNo(), batch2.getBatchTotal()));
        // Batch 1 holds first and second and batch 2 holds third, the same order as the paged
        // query.
        assertEquals(List.of(first, second, third), List.of(chIDs(batch1).get(0), chIDs(batch1).get(1), chIDs(batch2).get(0)));
        assertEquals("complete", batches.next());
    }

    @Test
    public void h13TheCorporationsChannelsAreListedToItsMembers() throws Exception {
        Answer<LTCreateChannelResponse> created = new Answer<LTCreateChannelResponse>() { };
        String corpChannel = newChannelID();
        // The corporate channel does not include bob, so only the corporate listing can show it to
        // him.
        alice.createEnterpriseChannel(transID(), corpChannel, "Corp", null, members(), true, created);
        created.next();

        // bob is of alice's corporation but not in the channel
        Answer<LTQueryChannelsResponse> corp = new Answer<LTQueryChannelsResponse>() { };
        // Subtracting 1 puts the channel's own updateTime just past the exclusive bound, so it is
        // the one result.
        bob.queryCorpChannelList(transID(), updateTime(corpChannel) - 1, corp);
        assertEquals(List.of(corpChannel), chIDs(corp.next()));
    }

    @Test
    public void h14TheChannelsReadInfoHoldsEachMembersReadMark() throws Exception {
        String chID = group("bob");
        // bob marks read up to his own message's send time, so his mark equals sent.
        long sent = fromBob(chID);
        markRead(bobIM, chID, sent);

        Answer<LTQueryChannelReadInfoResponse> info = new Answer<LTQueryChannelReadInfoResponse>() { };
        alice.queryChannelReadInfo(transID(), chID, info);
        LTQueryChannelReadInfoResponse response = info.next();
        assertEquals(chID, response.getChID());
        // Map equality ignores order, so the TreeMap only gives sorted output when an assertion
        // fails.
        Map<String, Long> marks = new TreeMap<>();
        for (LTReadInfo read : response.getReadInfo()) {
            marks.put(read.getUserID(), read.getLastReadTime());
        }
        // alice never marked read, yet she still appears, with a last read time of 0.
        assertEquals(Map.of("alice", 0L, "bob", sent), marks);
    }

    @Test
    public void h15MyReadTimesOfOneChannelAndPaged() throws Exception {
        String chID = group();
        String later = group();
        // The same 1234 is expected back unchanged from the read-time query.
        markRead(im, chID, 1234);

        Answer<LTQueryChannelsReadTimeResponse> one = new Answer<LTQueryChannelsReadTimeResponse>() { };
        alice.queryChannelReadTime(transID(), chID, one);
        LTChannelReadTime read = one.next().getChannels().get(0);
        assertEquals(List.of(chID, LTChannelType.GROUP, 1234L), List.of(read.getChID(), read.getChType(), read.getLastReadTime()));

        // ordered by chID: one after the smaller of the two
        String smaller = chID.compareTo(later) < 0 ? chID : later;
        Answer<LTQueryChannelsReadTimeResponse> paged = new Answer<LTQueryChannelsReadTimeResponse>() { };
        // Paging from smaller with a limit of 1 must return exactly one GROUP channel whose ID
        // sorts after it; alice may have others, so only the order is checked.
        alice.queryChannelsReadTime(transID(), smaller, LTChannelType.GROUP, 1, paged);
        List<LTChannelReadTime> page = paged.next().getChannels();
        assertEquals(1, page.size());
        assertTrue(page.get(0).getChID().compareTo(smaller) > 0);
    }

    @Test
    public void h16ChannelsWithUnreadMessagesUntilRead() throws Exception {
        String chID = group("bob");
        // bob's message is the only unread one, so the channel should show an unread count of 1,
        // with bob as last sender at sent.
        long sent = fromBob(chID);

        Answer<LTQueryUnreadChannelsResponse> unread = new Answer<LTQueryUnreadChannelsResponse>() { };
        alice.queryUnreadChannels(transID(), unread);
        // Filtering by chID allows for any other unread channels alice may have.
        LTChannelResponse channel = unread.next().getChannels().stream().filter(c -> c.getChID().equals(chID)).findFirst().orElseThrow();
        assertEquals(List.of(1, "bob", sent), List.of(channel.getUnreadCount(), channel.getLastMsgSenderID(), channel.getLastMsgTime()));

        // Marking read up to sent should drop the channel from the unread list.
        markRead(im, chID, sent);
        Answer<LTQueryUnreadChannelsResponse> read = new Answer<LTQueryUnreadChannelsResponse>() { };
        alice.queryUnreadChannels(transID(), read);
        assertTrue(read.next().getChannels().stream().noneMatch(c -> c.getChID().equals(chID)));
    }

    @Test
    public void h17MembersArePagedByUserID() throws Exception {
        // Three members, alice, bob and carol, so a page size of 2 splits them.
        String chID = group("bob", "carol");
        Answer<LTQueryChannelMembersResponse> first = new Answer<LTQueryChannelMembersResponse>() { };
        // An empty start ID begins at the first member; count reports all 3 even though only 2 are
        // listed.
        alice.queryChannelMembers(transID(), chID, "", 2, first);
        LTQueryChannelMembersResponse page = first.next();
        assertEquals(3, page.getCount());
        assertEquals(List.of("alice", "bob"), page.getMembers().stream().map(LTMemberPrivilege::getUserID).toList());

        Answer<LTQueryChannelMembersResponse> rest = new Answer<LTQueryChannelMembersResponse>() { };
        // Passing bob, the last ID of the first page, continues after him and leaves carol.
        alice.queryChannelMembers(transID(), chID, "bob", 2, rest);
        assertEquals(List.of("carol"), rest.next().getMembers().stream().map(LTMemberPrivilege::getUserID).toList());
    }
}
