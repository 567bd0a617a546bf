/*
 * Checks that the message history can be read by message ID, forward or backward from a point with
 * a count, and by category. It also checks that a scheduled message is listed while pending, is
 * pushed when due, and then leaves the schedule list. Messages are sent through alice's helper
 * into the channel from the base class and read back through bob's or alice's helper, each reply
 * arriving on its own Answer. contents flattens a page into strings so that whole pages can be
 * compared as lists.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;

import com.syvatix.sdk.im.message.LTCustomMessageNoNotification;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.im.message.LTScheduledMessageResponse;
import com.syvatix.sdk.im.message.LTSendMessageResponse;
import com.syvatix.sdk.im.message.LTTextMessage;
import com.syvatix.sdk.im.queries.LTQueryMessageResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The message history in its four query forms (I6), and scheduled messages (I7). */
public class MessageHistoryTest extends MessagingBase {

    /**
     * Turns a page into its text contents in page order. A send response that wraps a text message
     * gives that message's content; any other entry, such as the custom memo, gives the response's
     * own msgContent. Example: a page holding "two" and the "notes" memo yields ["two", "memo"].
     */
    static List<String> contents(LTQueryMessageResponse page) {
        List<String> contents = new ArrayList<>();
        for (LTMessageResponse m : page.getMessages()) {
            contents.add(m instanceof LTSendMessageResponse && ((LTSendMessageResponse) m).getMessage() instanceof LTTextMessage
                    ? ((LTTextMessage) ((LTSendMessageResponse) m).getMessage()).getMsgContent() : m.getMsgContent());
        }
        return contents;
    }

    @Test
    public void theHistoryIsPagedInEachForm() throws Exception {
        LTSendMessageResponse first = send(alice, text("one"));
        send(alice, text("two"));
        // The third message is a custom one in category "notes", so the category query below
        // returns it alone, while it still counts in the time-ordered pages.
        send(alice, LTCustomMessageNoNotification.builder().transID(transID()).chID(chID).msgContent("memo").msgCategory("notes").build());
        LTSendMessageResponse last = send(alice, text("four"));

        Answer<LTQueryMessageResponse> byID = new Answer<LTQueryMessageResponse>() { };
        bob.queryMessage(transID(), first.getMsgID(), byID);
        assertEquals(List.of("one"), contents(byID.next()));

        Answer<LTQueryMessageResponse> after = new Answer<LTQueryMessageResponse>() { };
        // Starting from the first message's send time with count 2, the page leaves out "one"
        // itself and holds the next two, "two" and "memo", so "four" is not included.
        bob.queryMessage(transID(), chID, first.getSendTime(), 2, after);
        LTQueryMessageResponse page = after.next();
        assertEquals(List.of("two", "memo"), contents(page));
        assertEquals(2, page.getCount());

        Answer<LTQueryMessageResponse> byCategory = new Answer<LTQueryMessageResponse>() { };
        // Time 0 with limit 10 covers the whole channel, so the category filter alone decides the
        // result, and only "memo" has category "notes".
        bob.queryMessage(transID(), chID, 0L, 10, "notes", null, byCategory);
        assertEquals(List.of("memo"), contents(byCategory.next()));

        Answer<LTQueryMessageResponse> before = new Answer<LTQueryMessageResponse>() { };
        // A count of -2 from the last message's ID reads backwards: the two messages before "four"
        // are "memo" and "two", and the page still lists them oldest first.
        bob.queryMessage(transID(), chID, last.getMsgID(), -2, null, null, before);
        page = before.next();
        assertEquals(List.of("two", "memo"), contents(page));
        // The page's mark timestamp equals the send time of its first, oldest entry, "two".
        assertEquals(page.getMessages().get(0).getSendTime().longValue(), page.getMarkTS());
    }

    @Test
    public void aScheduledMessageWaitsThenGoesOut() throws Exception {
        Answer<LTScheduledMessageResponse> scheduled = new Answer<LTScheduledMessageResponse>() { };
        // The message is due 1.5 s from now, which leaves time for the schedule query below to see
        // it still pending.
        alice.scheduledMessage(transID(), List.of(text("later")), List.of(chID), System.currentTimeMillis() + 1500, scheduled);
        String msgID = scheduled.next().getMsgID();

        Answer<LTQueryMessageResponse> pending = new Answer<LTQueryMessageResponse>() { };
        alice.queryScheduleMessage(transID(), 0, 10, pending);
        assertEquals(msgID, pending.next().getMessages().get(0).getMsgID());

        // When it is due, the message is pushed to bob as an ordinary SendMessage event. Alice
        // then gets that SendMessage too, followed by a ScheduledInDueTimeMessage carrying the ID
        // that the scheduling reply gave.
        assertEquals("later", ((LTTextMessage) bobHeard.<LTSendMessageResponse>next("SendMessage").getMessage()).getMsgContent());
        aliceHeard.next("SendMessage");
        assertEquals(msgID, aliceHeard.<LTMessageResponse>next("ScheduledInDueTimeMessage").getMsgID());
        Answer<LTQueryMessageResponse> none = new Answer<LTQueryMessageResponse>() { };
        alice.queryScheduleMessage(transID(), 0, 10, none);
        // Once the message has gone out, the schedule list is empty.
        assertEquals(0, none.next().getCount());
    }
}
