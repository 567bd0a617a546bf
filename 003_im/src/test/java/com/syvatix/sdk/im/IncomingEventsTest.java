/*
 * Checks that each event the server pushes to alice reaches the matching LTIMManagerListener
 * callback with its fields parsed. The table-driven helper pushes every row first and then reads
 * alice's recorded callbacks back in the same order. It checks each callback's name, and also one
 * field that depends on the response class. The single test with a Map body checks two messages, a
 * file and a meeting, where a value is missing or set to zero.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.syvatix.sdk.im.message.LTCapabilityResponse;
import com.syvatix.sdk.im.message.LTChatResponse;
import com.syvatix.sdk.im.message.LTDocumentMessage;
import com.syvatix.sdk.im.message.LTMeetInfoMessage;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.im.message.LTSendMessageResponse;
import com.syvatix.sdk.im.message.LTSetMessageAttrResponse;
import com.syvatix.sdk.im.video.LTMeetInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** I2: each event the server pushes reaches its LTIMManagerListener callback, parsed. */
public class IncomingEventsTest extends MessagingBase {

    /** Pushes each {message type, msgType (or null), further JSON fields, callback} to alice; she hears them in order. */
    void pushedEventsAreHeard(String[][] events) throws InterruptedException {
        // Callback names in push order, compared in one step at the end against what alice heard.
        List<String> expected = new ArrayList<>();
        for (String[] e : events) {
            // The chID is "ch-" plus the number of rows pushed so far, so row i carries "ch-i".
            // For example, the second message row becomes {"chID":"ch-1","msgType":9101}. A null
            // msgType leaves that field out, and e[2] starts with its own comma because it is
            // appended after it.
            String body = "{\"chID\":\"ch-" + expected.size() + "\"" + (e[1] == null ? "" : ",\"msgType\":" + e[1]) + e[2] + "}";
            // Chat rows get the bare body "hi", not the JSON object, so the chID check below is
            // not used for them.
            server.xmpp().push("alice", e[0], e[0].equals("chat") ? "hi" : body);
            expected.add(e[3]);
        }
        List<String> heard = new ArrayList<>();
        for (int i = 0; i < events.length; i++) {
            // Waits up to 30 seconds per event and gets null on a timeout, so a missing callback
            // fails the next assertion instead of hanging.
            Object[] event = aliceHeard.events.poll(30, TimeUnit.SECONDS);
            assertNotNull("heard only " + heard, event);
            heard.add((String) event[0]);
            Object response = event[1];
            if (response instanceof LTMessageResponse) {
                // Comparing with "ch-" + i only holds if events arrive in the order they were
                // pushed.
                assertEquals("ch-" + i, ((LTMessageResponse) response).getChID());
            } else if (response instanceof LTChatResponse) {
                assertEquals("hi", ((LTChatResponse) response).getBody());
            } else if (response instanceof LTCapabilityResponse) {
                assertEquals(1, ((LTCapabilityResponse) response).getCapabilityInfo().getCapability());
            } else {
                // Any response that is not one of the three classes above is cast to
                // LTSetMessageAttrResponse. Its result list must hold the single entry from the
                // pushed "result" array.
                assertEquals(1, ((LTSetMessageAttrResponse) response).getResult().size());
            }
        }
        // Checks order as well as names, so two callbacks arriving swapped fail here even if every
        // field matched.
        assertEquals(expected, heard);
    }

    @Test
    public void messageEventsAreHeard() throws Exception {
        // Each row holds the pushed message type, its msgType (or null), further JSON fields, and
        // the callback name alice must hear.
        pushedEventsAreHeard(new String[][] {
            {"send_message", "1", ",\"msgContent\":\"hi\"", "SendMessage"},
            {"send_message", "9101", "", "Message"},
            {"send_message", "205", "", "ScheduledMessage"},
            {"send_message", "203", ",\"childMessages\":[{\"chID\":\"c\",\"msgType\":101,\"votingTimes\":1}]", "ScheduledVoteResponse"},
            {"send_message", "206", "", "ScheduledInDueTimeMessage"},
            {"send_message", "2503", "", "MeetSignal"},
            {"send_message", "102", "", "CreateVoteMessage"},
            {"create_vote", "101", "", "CreateVoteMessage"},
            {"cast_vote", "109", ",\"msgContent\":\"option-1\"", "CastVoteMessage"},
            {"create_public_news_message", "1202", "", "NewsMessage"},
            {"create_corp_news_message", "1204", "", "NewsMessage"},
            {"mark_read", "1101", "", "MarkRead"},
            {"mark_read_news", "1205", "", "MarkReadNews"},
            {"delete_message", "1102", "", "DeleteMessages"},
            {"delete_channel_messages", "1103", "", "DeleteChannelMessage"},
            {"delete_all_messages", null, "", "DeleteAllMessages"},
            {"recall_messages", "1104", ",\"recallStatus\":\"{\\\"recallUserID\\\":\\\"bob\\\"}\"", "RecallMessage"},
            {"chat", null, "", "ChatMessage"},
            {"send_message", "0", ",\"capability\":1", "CapabilityMessage"},
            {"set_messages_attr", null, ",\"result\":[{\"msgID\":\"m\",\"status\":1}]", "SetAttrMessage"},
        });
    }

    @Test
    public void aFileWithoutAContentTypeAndAMeetWithoutAnEndAreHeard() throws Exception {
        // Uses the real test channel and a form-encoded msgContent whose content_type has no
        // value, yet the file name must still come through.
        server.xmpp().push("alice", "send_message", Map.of("chID", chID, "msgType", 8,
                "msgContent", "file_name=notes&remote_path=dir&content_type="));
        // Waits for the next SendMessage callback and casts its message to a document message.
        LTDocumentMessage file = (LTDocumentMessage) aliceHeard.<LTSendMessageResponse>next("SendMessage").getMessage();
        assertEquals("notes", file.getFileInfo().getFilename());

        // The meeting JSON has an endTime of 0 and no field for ending or kicking. The parsed
        // meeting must keep the 0 and report getKickOnEnd as false.
        server.xmpp().push("alice", "send_message", Map.of("chID", chID, "msgType", 2511, "extInfo", "{}",
                "msgContent", "{\"meetID\":\"m\",\"chIDs\":[],\"userIDs\":[],\"creator\":\"bob\","
                        + "\"startTime\":1800000000000,\"endTime\":0,\"meetDomain\":[],\"memberOnly\":true}"));
        LTMeetInfo meet = ((LTMeetInfoMessage) aliceHeard.<LTSendMessageResponse>next("SendMessage").getMessage()).getMeetInfo();
        assertEquals(0, meet.getEndTime());
        assertFalse(meet.getKickOnEnd());
    }

    @Test
    public void channelEventsAreHeard() throws Exception {
        // Channel events; some rows repeat a callback name with a different type or msgType to
        // show both routes reach it.
        pushedEventsAreHeard(new String[][] {
            {"create_channel", "1017", ",\"msgContent\":\"alice,bob\"", "CreateChannel"},
            {"dismiss_channel", "1002", "", "DismissChannel"},
            {"leave_channel", "1003", ",\"msgContent\":\"bob\"", "LeaveChannel"},
            {"invite_member", "1004", ",\"msgContent\":\"bob\"", "InviteMember"},
            {"answer_invitation", "1005", ",\"msgContent\":\"bob\"", "JoinChannel"},
            {"kick_member", "1006", ",\"msgContent\":\"bob\"", "KickMember"},
            {"modify_role", "1010", ",\"msgContent\":\"bob\"", "MemberRole"},
            {"modify_role", "1018", ",\"msgContent\":\"bob\"", "SetChannelMemberProfile"},
            {"set_channel_pref", "1011", ",\"msgContent\":\"{\\\"isMute\\\":true}\"", "ChannelPreference"},
            {"modify_subject", "1008", ",\"msgContent\":\"{\\\"subject\\\":\\\"s\\\"}\"", "ChannelProfile"},
            {"modify_profile", "1009", ",\"msgContent\":\"{}\"", "ChannelProfile"},
            {"set_channel_profile", "1015", ",\"msgContent\":\"{}\"", "ChannelProfile"},
            {"send_message", "1009", ",\"msgContent\":\"{}\"", "ChannelProfile"},
            {"set_channel_user_profile", "1013", "", "ChannelUserProfile"},
            {"create_public_news_channel", "1201", "", "CreatePublicNewsChannel"},
            {"create_corp_news_channel", "1203", "", "CreateCorpNewsChannel"},
        });
    }

    @Test
    public void userEventsAreHeard() throws Exception {
        // The same user-profile callback must be heard for both the dedicated push type and a
        // plain send_message with msgType 1016.
        pushedEventsAreHeard(new String[][] {
            {"set_user_profile", "1012", ",\"msgContent\":\"{\\\"nickname\\\":\\\"Al\\\"}\"", "SetUserProfile"},
            {"notify_user_profile", "1016", ",\"msgContent\":\"{}\"", "ModifyUserProfile"},
            {"send_message", "1016", ",\"msgContent\":\"{}\"", "ModifyUserProfile"},
        });
    }
}
