/*
 * Checks that bob's read mark on the channel reaches alice as a MarkRead event and marks the
 * history as read up to the given send time. It then checks that marking a newer message reaches
 * her as MarkReadNews. It also checks that alice can count and list the readers of her message.
 * Each call's reply is awaited before the pushed event is checked, so the event belongs to the
 * mark just made.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvatix.sdk.im.message.LTMarkReadNewsResponse;
import com.syvatix.sdk.im.message.LTMarkReadResponse;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.im.message.LTSendMessageResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageReadCountResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageReadUsersResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageResponse;

import org.junit.Test;

import java.util.List;

/** Read marks (I10) and the read receipts they give (I11). */
public class MessageReadTest extends MessagingBase {

    @Test
    public void aReadMarkReachesTheSenderAndMarksTheHistory() throws Exception {
        LTSendMessageResponse first = send(alice, text("one"));
        LTSendMessageResponse second = send(alice, text("two"));

        Answer<LTMarkReadResponse> marked = new Answer<LTMarkReadResponse>() { };
        // The mark uses first's send time, so in the history below "one" is read and "two", sent
        // later, is not.
        bob.markRead(transID(), chID, first.getSendTime(), marked);
        marked.next();
        LTMarkReadResponse heard = aliceHeard.next("MarkRead");
        assertEquals("bob", heard.getSenderID());
        assertEquals(first.getSendTime(), heard.getSendTime());
        Answer<LTQueryMessageResponse> history = new Answer<LTQueryMessageResponse>() { };
        bob.queryMessage(transID(), chID, 0L, 10, history);
        List<LTMessageResponse> seen = history.next().getMessages();
        // The history lists oldest first, so index 0 is "one" and index 1 is "two".
        assertTrue(seen.get(0).isRead());
        assertFalse(seen.get(1).isRead());

        Answer<LTMarkReadNewsResponse> news = new Answer<LTMarkReadNewsResponse>() { };
        // markReadNews takes both the message ID and the send time of "two", and alice hears the
        // same message ID back.
        bob.markReadNews(transID(), chID, second.getMsgID(), second.getSendTime(), news);
        news.next();
        assertEquals(second.getMsgID(), aliceHeard.<LTMarkReadNewsResponse>next("MarkReadNews").getMsgID());
    }

    @Test
    public void theSenderSeesWhoHasRead() throws Exception {
        LTSendMessageResponse sent = send(alice, text("read me"));
        Answer<LTMarkReadResponse> marked = new Answer<LTMarkReadResponse>() { };
        bob.markRead(transID(), chID, sent.getSendTime(), marked);
        marked.next();

        Answer<LTQueryMessageReadCountResponse> count = new Answer<LTQueryMessageReadCountResponse>() { };
        alice.queryMessageReadCount(transID(), List.of(sent.getMsgID()), count);
        // Bob's mark is the only read of this message, so the count for its one message ID is 1.
        assertEquals(1, count.next().getResult().get(0).getReadCount());
        Answer<LTQueryMessageReadUsersResponse> users = new Answer<LTQueryMessageReadUsersResponse>() { };
        // Readers are paged with offset 0 and limit 10, and bob is the first entry.
        alice.queryMessageReadUsers(transID(), sent.getMsgID(), 0, 10, users);
        assertEquals("bob", users.next().getUsers().get(0).getUserID());
    }
}
