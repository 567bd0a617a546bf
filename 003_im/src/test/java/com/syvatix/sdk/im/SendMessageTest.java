/*
 * Sends each kind of message from alice into the shared channel and checks both her reply and the
 * event bob hears. The kinds are a text and a location, a document uploaded to the test server's
 * object store before it is sent, a direct chat that bob answers, a broadcast to two channels, and
 * a forward into a third channel. The failure cases check the error each callback gets: for a
 * callback declared through Inherited, for a missing file and for a chat with an empty user ID.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.syvatix.sdk.im.message.BroadcastMessageData;
import com.syvatix.sdk.im.message.LTBroadcastMessageResponse;
import com.syvatix.sdk.im.message.LTChatResponse;
import com.syvatix.sdk.im.message.LTDocumentMessage;
import com.syvatix.sdk.im.message.LTFileMessageResponse;
import com.syvatix.sdk.im.message.LTFileMessageStatus;
import com.syvatix.sdk.im.message.LTForwardMessageResponse;
import com.syvatix.sdk.im.message.LTLocation;
import com.syvatix.sdk.im.message.LTLocationMessage;
import com.syvatix.sdk.im.message.LTSendMessageResponse;
import com.syvatix.sdk.im.message.LTTextMessage;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.storage.LTFileInfo;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Sending into channels: a text-like message (I3), a file message (I4), a direct chat (I5), a
 * broadcast (I8) and a forward (I9), each answered and pushed to the other members.
 */
public class SendMessageTest extends MessagingBase {

    /** A result callback whose reply type is given by its superclass. */
    abstract static class Inherited<T> implements Answer<T> { }

    @Test
    public void aTextAndALocationReachTheOtherMember() throws Exception {
        // send waits for alice's reply, which carries the message as it was sent.
        LTSendMessageResponse answer = send(alice, text("hello bob"));
        assertEquals("hello bob", ((LTTextMessage) answer.getMessage()).getMsgContent());
        // Bob hears the same message ID, with alice as the sender.
        LTSendMessageResponse heard = bobHeard.next("SendMessage");
        assertEquals(answer.getMsgID(), heard.getMsgID());
        assertEquals("alice", heard.getSenderID());
        assertEquals("hello bob", ((LTTextMessage) heard.getMessage()).getMsgContent());

        send(alice, LTLocationMessage.builder().transID(transID()).chID(chID)
                .location(LTLocation.builder().address("Main St 1").latitude(25.03).longitude(121.56).build()).build());
        LTLocation location = ((LTLocationMessage) bobHeard.<LTSendMessageResponse>next("SendMessage").getMessage()).getLocation();
        assertEquals("Main St 1", location.getAddress());
        // A delta of 0 means the longitude must come back exactly as it was given.
        assertEquals(121.56, location.getLongitude(), 0);

        // The anonymous class's type argument sits on Inherited rather than directly on the
        // callback type, and the send then ends with an EXCEPTION error instead of a reply.
        Answer<LTSendMessageResponse> inherited = new Inherited<LTSendMessageResponse>() { };
        alice.sendMessage(text("hello again"), inherited);
        assertEquals(LTErrorInfo.ErrorCode.EXCEPTION, inherited.error().getErrorCode());
    }

    @Test
    public void aFileIsUploadedThenSent() throws Exception {
        File file = new File(context.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "meeting notes".getBytes(StandardCharsets.UTF_8));
        String transID = transID();
        Answer<LTFileMessageResponse> sent = new Answer<LTFileMessageResponse>() { };
        alice.sendMessage(LTDocumentMessage.builder().transID(transID).chID(chID).fileUri(Uri.fromFile(file))
                .displayFileName("notes.txt").build(), sent);

        // A file send answers more than once: STATUS_FILE results while uploading, then the sent
        // message.
        LTFileMessageResponse progress = sent.next();
        assertEquals(LTFileMessageStatus.STATUS_FILE, progress.getFileMessageStatus());
        LTFileMessageResponse answer = progress;
        // The loop skips any further upload results until the first result with another status,
        // which is the message reply.
        while (answer.getFileMessageStatus() == LTFileMessageStatus.STATUS_FILE) {
            answer = sent.next();
        }
        LTFileInfo stored = ((LTDocumentMessage) answer.getMessage()).getFileInfo();
        // The stored file is named after the transID and keeps the local extension. For example,
        // transID "t1" with notes.txt gives "t1.txt", while the display name stays "notes.txt".
        assertEquals(transID + ".txt", stored.getFilename());
        // The stored object's path ends in the channel ID and that file name, and its bytes must
        // equal the local file's.
        String object = server.state().objects().keySet().stream().filter(path -> path.endsWith("/" + chID + "/" + transID + ".txt"))
                .findFirst().orElseThrow();
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.state().objects().get(object).data);
        LTDocumentMessage heard = (LTDocumentMessage) bobHeard.<LTSendMessageResponse>next("SendMessage").getMessage();
        // Bob's copy points at the same remote path as alice's reply.
        assertEquals(stored.getRemoteFilePath(), heard.getFileInfo().getRemoteFilePath());
        assertEquals("notes.txt", heard.getDisplayFileName());

        Answer<LTFileMessageResponse> missing = new Answer<LTFileMessageResponse>() { };
        alice.sendMessage(LTDocumentMessage.builder().transID(transID()).chID(chID)
                .fileUri(Uri.fromFile(new File(context.getCacheDir(), "gone.txt"))).build(), missing);
        // A URI to a file that does not exist ends in this error message instead of a reply.
        assertEquals("File not exists", missing.error().getErrorMessage());
    }

    @Test
    public void aChatIsAnsweredByTheOtherUser() throws Exception {
        // A chat stanza with no body, sent straight over bob's XMPP connection to alice's
        // resource, reaches alice as a ChatMessage with an empty body.
        Message bodyless = new Message();
        bodyless.setType(Message.Type.chat);
        bodyless.setTo(JidCreate.from("alice@im.example.test/" + im.getIMResource()));
        bobIM.getConnectionManager().getConnection().sendStanza(bodyless);
        assertEquals("", aliceHeard.<LTChatResponse>next("ChatMessage").getBody());

        String transID = transID();
        Answer<LTChatResponse> chat = new Answer<LTChatResponse>() { };
        // The chat is addressed by user ID and resource, and alice's callback stays open for bob's
        // reply.
        alice.sendChat(transID, "bob", bobIM.getIMResource(), "ping", chat);

        LTChatResponse heard = bobHeard.next("ChatMessage");
        assertEquals("ping", heard.getBody());
        // Bob answers with the transID he heard. That ties "pong" to alice's pending chat, and its
        // answer carries her original transID.
        bob.sendChat(heard.getTransID(), "alice", im.getIMResource(), "pong", new Answer<LTChatResponse>() { });
        LTChatResponse answer = chat.next();
        assertEquals("pong", answer.getBody());
        assertEquals(transID, answer.getTransID());

        Answer<LTChatResponse> nobody = new Answer<LTChatResponse>() { };
        // An empty user ID ends the chat in DATA_ERROR.
        alice.sendChat(transID(), "", bobIM.getIMResource(), "ping", nobody);
        assertEquals(LTErrorInfo.ErrorCode.DATA_ERROR, nobody.error().getErrorCode());
    }

    @Test
    public void aBroadcastAndAForwardReachEachChannel() throws Exception {
        String other = channel();
        File file = new File(context.getCacheDir(), "minutes.txt");
        Files.write(file.toPath(), "minutes".getBytes(StandardCharsets.UTF_8));
        String transID = transID();
        Answer<LTBroadcastMessageResponse> broadcast = new Answer<LTBroadcastMessageResponse>() { };
        // The document has no chID of its own and needUpload set to true, and it goes with the
        // text to both channels.
        alice.broadcastMessage(transID(), List.of(text("to all"), LTDocumentMessage.builder().transID(transID)
                .fileUri(Uri.fromFile(file)).needUpload(true).build()), List.of(chID, other), broadcast);

        // sent.get(0) holds the text's copies, one per channel in the order given: chID first,
        // then other.
        List<List<BroadcastMessageData>> sent = broadcast.next().getBroadcast_messages();
        assertEquals(List.of(chID, other), List.of(sent.get(0).get(0).getChID(), sent.get(0).get(1).getChID()));
        for (BroadcastMessageData copy : sent.get(0)) {
            // Bob is in both channels, so he hears both text copies first, in the same order as
            // the reply lists them.
            assertEquals(copy.getMsgID(), bobHeard.<LTSendMessageResponse>next("SendMessage").getMsgID());
        }
        // The broadcast file is stored once, under a "Broadcast" path rather than a channel path.
        String stored = server.state().objects().keySet().stream().filter(path -> path.endsWith("/Broadcast/" + transID + ".txt"))
                .findFirst().orElseThrow();
        for (int i = 0; i < 2; i++) {
            LTDocumentMessage heard = (LTDocumentMessage) bobHeard.<LTSendMessageResponse>next("SendMessage").getMessage();
            // Both document copies point at that one stored object, whose path ends in their
            // remote path plus the file name.
            assertTrue(stored.endsWith(heard.getFileInfo().getRemoteFilePath() + "/" + transID + ".txt"));
        }

        String third = channel();
        Answer<LTForwardMessageResponse> forward = new Answer<LTForwardMessageResponse>() { };
        // Forwards the text's copy from the first channel into a third channel.
        alice.forwardMessage(transID(), List.of(sent.get(0).get(0).getMsgID()), List.of(third), forward);
        forward.next();
        LTSendMessageResponse heard = bobHeard.next("SendMessage");
        assertEquals(third, heard.getChID());
        assertEquals("to all", ((LTTextMessage) heard.getMessage()).getMsgContent());
        // The third channel holds just the forwarded message.
        assertEquals(1, server.messages().messages(third).size());
    }
}
