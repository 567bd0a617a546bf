/*
 * Tests changes to messages already sent between alice and bob: recalls, deletes and message
 * attributes. Each test sends messages through the base class, then checks three things: the
 * callback results alice gets, the events bob's listener hears, and what each user's history query
 * returns afterwards. Recall results arrive one item per message, followed by a completion marker.
 * Deletes change only the deleting user's history.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvatix.sdk.im.message.LTDeleteAllMessagesResponse;
import com.syvatix.sdk.im.message.LTDeleteChannelMessageResponse;
import com.syvatix.sdk.im.message.LTDeleteMessagesResponse;
import com.syvatix.sdk.im.message.LTMessageAttr;
import com.syvatix.sdk.im.message.LTMessageHelper;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.im.message.LTRecallMessagesResponse;
import com.syvatix.sdk.im.message.LTSendMessageResponse;
import com.syvatix.sdk.im.message.LTSetMessageAttrResponse;
import com.syvatix.sdk.im.message.MessageAttrStatusInfo;
import com.syvatix.sdk.im.queries.LTQueryMessageAttrResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageResponse;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** Changes to sent messages: recalls (I12), deletes (I13) and attributes (I15). */
public class MessageChangeTest extends MessagingBase {

    /**
     * Queries the channel with 0L and 10 and returns the message IDs in the order the server sends
     * them. Tests compare whole lists, so order matters.
     */
    List<String> history(LTMessageHelper helper, String chID) throws InterruptedException {
        Answer<LTQueryMessageResponse> history = new Answer<LTQueryMessageResponse>() { };
        helper.queryMessage(transID(), chID, 0L, 10, history);
        return history.next().getMessages().stream().map(LTMessageResponse::getMsgID).collect(Collectors.toList());
    }

    @Test
    public void recalledMessagesStreamThenComplete() throws Exception {
        String one = send(alice, text("one")).getMsgID();
        String two = send(alice, text("two")).getMsgID();

        // Collects each streamed item and then the string "complete" when the stream ends.
        Items<LTRecallMessagesResponse> recalled = new Items<>();
        alice.recallMessage(transID(), List.of(one, two), false, recalled);
        // One response per recalled msgID, in the order requested, followed by completion.
        assertEquals(one, ((LTRecallMessagesResponse) recalled.next()).getMsgID());
        assertEquals(two, ((LTRecallMessagesResponse) recalled.next()).getMsgID());
        assertEquals("complete", recalled.next());
        assertEquals(one, bobHeard.<LTRecallMessagesResponse>next("RecallMessage").getMsgID());
        // The second recall event bob hears records alice as the user who recalled.
        assertEquals("alice", bobHeard.<LTRecallMessagesResponse>next("RecallMessage").getRecallStatus().getRecallUserID());

        String three = send(alice, text("three")).getMsgID();
        Items<LTRecallMessagesResponse> withInfo = new Items<>();
        // With the extra argument, the text "typo" reaches the recall status as the customInfo
        // attribute.
        alice.recallMessage(transID(), List.of(three), true, "typo", withInfo);
        assertEquals("typo", ((LTRecallMessagesResponse) withInfo.next()).getRecallStatus().getCustomAttr().get("customInfo"));
        assertEquals("complete", withInfo.next());
        // Alice's own recalls never come back to her listener.
        assertTrue(aliceHeard.events.isEmpty());
    }

    @Test
    public void deletedMessagesLeaveOnlyTheDeletersHistory() throws Exception {
        String one = send(alice, text("one")).getMsgID();
        String two = send(alice, text("two")).getMsgID();
        String other = channel();
        Answer<LTSendMessageResponse> elsewhere = new Answer<LTSendMessageResponse>() { };
        // Puts one message in a second channel so that the channel-wide delete can be shown not to
        // reach it.
        alice.sendMessage(text("three").toBuilder().chID(other).build(), elsewhere);
        elsewhere.next();

        Answer<LTDeleteMessagesResponse> selected = new Answer<LTDeleteMessagesResponse>() { };
        alice.deleteMessages(transID(), List.of(one), selected);
        selected.next();
        assertEquals(List.of(two), history(alice, chID));
        // Deleting removes the message only from alice's history; bob still has both.
        assertEquals(List.of(one, two), history(bob, chID));

        Answer<LTDeleteChannelMessageResponse> channel = new Answer<LTDeleteChannelMessageResponse>() { };
        alice.deleteChannelMessages(transID(), chID, channel);
        channel.next();
        assertEquals(List.of(), history(alice, chID));
        // The channel delete empties this channel for alice but leaves the other channel's
        // message.
        assertEquals(1, history(alice, other).size());

        Answer<LTDeleteAllMessagesResponse> all = new Answer<LTDeleteAllMessagesResponse>() { };
        alice.deleteAllMessages(transID(), all);
        all.next();
        assertEquals(List.of(), history(alice, other));
        // Deleting all messages clears alice's other channel too, while bob still sees the message
        // there.
        assertEquals(1, history(bob, other).size());
    }

    @Test
    public void anAttributeIsSharedWithTheChannel() throws Exception {
        LTSendMessageResponse sent = send(alice, text("pin me"));
        // Marks the sent message with status 1, keyed by its msgID, channel and send time.
        LTMessageAttr attr = LTMessageAttr.builder().msgID(sent.getMsgID()).chID(chID).msgTime(sent.getSendTime())
                .status(new MessageAttrStatusInfo(1)).build();

        Answer<LTSetMessageAttrResponse> set = new Answer<LTSetMessageAttrResponse>() { };
        alice.setMessageAttr(transID(), List.of(attr), set);
        long updated = set.next().getResult().get(0).getUpdateTime();
        assertEquals(sent.getMsgID(), bobHeard.<LTSetMessageAttrResponse>next("SetAttrMessage").getResult().get(0).getMsgID());

        Answer<LTQueryMessageAttrResponse> query = new Answer<LTQueryMessageAttrResponse>() { };
        // Starting one millisecond before the update time puts the change inside the range,
        // whether the server's bound is inclusive or exclusive.
        bob.queryMessageAttr(transID(), updated - 1, 10, query);
        LTQueryMessageAttrResponse attrs = query.next();
        assertEquals(1, attrs.getResult().size());
        assertEquals(1, attrs.getResult().get(0).getStatus());
    }
}
