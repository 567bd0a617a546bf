/*
 * Tests meet rooms, meet signals and scheduled meetings through the meet helper, on a group
 * channel that the server creates anew for alice and bob before each test. Most calls return
 * Observables, and blockingFirst waits for the first response. Bob's side is reached through
 * loginBob, which returns his own client, and bobHeard, which yields what his listener received.
 * One test disconnects alice first to show that queries and signals still succeed while she is
 * offline.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvatix.sdk.im.message.LTMeetInviteMessage;
import com.syvatix.sdk.im.message.LTMeetSignalResponse;
import com.syvatix.sdk.im.message.LTMessageType;
import com.syvatix.sdk.im.message.LTSendMessageResponse;
import com.syvatix.sdk.im.video.LTCheckMeetPasswordResponse;
import com.syvatix.sdk.im.video.LTCreateMeetRoomResponse;
import com.syvatix.sdk.im.video.LTCreateScheduledMeetResponse;
import com.syvatix.sdk.im.video.LTMeetHelper;
import com.syvatix.sdk.im.video.LTMeetInfo;
import com.syvatix.sdk.im.video.LTMeetStatus;
import com.syvatix.sdk.im.video.LTQueryMeetRoomInfoResponse;
import com.syvatix.sdk.im.video.LTSetMeetSignalResponse;
import com.syvatix.sdk.listener.LTErrorInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;

/** M1-M6: meet rooms, their signals and scheduled meetings of a fresh channel of alice and bob, through the meet helper. */
public class MeetTest extends UsersBase {

    private String chID;

    @Before
    public void channelOfAliceAndBob() {
        // The random UUID keeps channel IDs unique across tests while alice and bob stay its
        // members.
        chID = "alice;bob;" + UUID.randomUUID();
        // Server-side creation with alice as creator and bob as the other member, so no client
        // call is needed to set up.
        server.channels().create(chID, "group", "alice", List.of("bob"));
    }

    /**
     * Alice's helper; bob's comes from loginBob().getMeetHelper().
     */
    private LTMeetHelper meet() {
        return im.getMeetHelper();
    }

    private LTCreateMeetRoomResponse room(LTMeetHelper helper) {
        // Creates or finds the room for chID with memberOnly true and a duration of 3_600_000 ms,
        // and blocks for the first response.
        return helper.createMeetRoom(transID(), chID, true, null, 3_600_000L).blockingFirst();
    }

    @Test
    public void m1MeetRoomByChannelAndByMeetID() {
        String meetID = room(meet()).getMeetID();

        LTQueryMeetRoomInfoResponse byChannel = meet().queryMeetRoomInfoByChID(transID(), chID).blockingFirst();
        assertEquals(LTMeetStatus.MEET_ROOM_EXIST, byChannel.getMeetStatus());
        assertEquals(meetID, byChannel.getResult().get(0).getMeetID());
        LTQueryMeetRoomInfoResponse byMeetID = meet().queryMeetRoomInfoByMeetID(transID(), meetID).blockingFirst();
        assertEquals(List.of(chID), byMeetID.getResult().get(0).getChIDs());
        // An unknown meetID comes back as a NOT_EXIST status, not as an error.
        assertEquals(LTMeetStatus.MEET_ROOM_NOT_EXIST, meet().queryMeetRoomInfoByMeetID(transID(), "no-such-meet").blockingFirst().getMeetStatus());
    }

    @Test
    public void m2MeetRoomIsCreatedUpdatedAndDismissed() {
        LTCreateMeetRoomResponse created = room(meet());
        assertEquals(LTMeetStatus.MEET_ROOM_CREATE_SUCCESS, created.getMeetStatus());
        assertEquals("alice", created.getCreator());
        assertEquals(List.of("meet.example.test"), created.getMeetDomain());
        // The end time is the start time plus the requested duration of 3_600_000 ms.
        assertEquals(created.getStartTime() + 3_600_000L, (long) created.getEndTime());
        // Creating again on the same channel returns the existing room with the same meetID, not a
        // second room.
        LTCreateMeetRoomResponse again = room(meet());
        assertEquals(LTMeetStatus.MEET_ROOM_EXIST, again.getMeetStatus());
        assertEquals(created.getMeetID(), again.getMeetID());

        // With start 1_800_000_000_000 and duration 60_000 the room must end at 1_800_000_060_000,
        // and memberOnly switches off.
        LTCreateMeetRoomResponse updated = meet().updateMeetRoom(transID(), created.getMeetID(), false, 1_800_000_000_000L, 60_000L).blockingFirst();
        assertFalse(updated.isMemberOnly());
        assertEquals(1_800_000_060_000L, (long) updated.getEndTime());

        meet().dismissMeetRoom(transID(), created.getMeetID()).blockingFirst();
        // Once the room is dismissed, the channel query reports that no room exists.
        assertEquals(LTMeetStatus.MEET_ROOM_NOT_EXIST, meet().queryMeetRoomInfoByChID(transID(), chID).blockingFirst().getMeetStatus());
    }

    @Test
    public void m3MeetRoomPasswordIsChecked() {
        String meetID = room(meet()).getMeetID();

        // The right password is taken from the test server's record for this meetID.
        LTCheckMeetPasswordResponse right = meet().checkMeetRoomPassword(transID(), meetID, server.users().meetPassword(meetID)).blockingFirst();
        assertEquals(LTMeetStatus.MEET_PASSWORD_SUCCESS, right.getMeetStatus());
        assertTrue(right.isPasswordProtected());
        assertEquals(LTMeetStatus.MEET_PASSWORD_ERROR, meet().checkMeetRoomPassword(transID(), meetID, "wrong").blockingFirst().getMeetStatus());
    }

    /** Alice answers each way to bob's invitation; bob hears each signal. */
    private void signalsReachTheCaller(String meetID) throws Exception {
        // Map.of fixes no order for its entries, so the loop can send the four signals in any
        // order. Each one is checked on its own against the next event bob hears.
        Map<LTMessageType, Observable<LTSetMeetSignalResponse>> signals = Map.of(
                LTMessageType.TYPE_ANSWER_MEET, meet().answerMeet(transID(), chID, meetID, "bob", "Bob", "Standup"),
                LTMessageType.TYPE_REJECT_MEET, meet().rejectMeet(transID(), chID, meetID, "bob", "Bob", "Standup"),
                LTMessageType.TYPE_MEET_BUSY, meet().busyMeet(transID(), chID, meetID, "bob", "Bob", "Standup"),
                LTMessageType.TYPE_MEET_IGNORE, meet().ignoreMeet(transID(), chID, meetID, "bob", "Bob", "Standup"));
        for (Map.Entry<LTMessageType, Observable<LTSetMeetSignalResponse>> signal : signals.entrySet()) {
            // The signal must succeed before bob's event is read, so the event being read belongs
            // to this signal.
            assertTrue(signal.getValue().blockingFirst().isSuccess());
            LTMeetSignalResponse heard = (LTMeetSignalResponse) bobHeard();
            assertEquals(signal.getKey(), heard.getMsgType());
            assertEquals("alice", heard.getSenderID());
            assertEquals(chID, heard.getChID());
        }
    }

    @Test
    public void m4MeetSignalsReachTheCaller() throws Exception {
        // Bob creates the room through his own helper, so he is the caller who receives alice's
        // answers.
        signalsReachTheCaller(room(loginBob().getMeetHelper()).getMeetID());
    }

    @Test
    public void m1m4QueryAndSignalsGoOverRestWhenNotConnected() throws Exception {
        String meetID = room(loginBob().getMeetHelper()).getMeetID();
        // The empty anonymous subclass keeps the Boolean type argument at runtime for the Answer
        // helper.
        Answer<Boolean> disconnected = new Answer<Boolean>() { };
        im.disconnect(disconnected);
        assertEquals(true, disconnected.next());

        // The query is made after alice is disconnected and must still find the room.
        LTQueryMeetRoomInfoResponse query = meet().queryMeetRoomInfoByChID(transID(), chID).blockingFirst();
        assertEquals(LTMeetStatus.MEET_ROOM_EXIST, query.getMeetStatus());
        assertEquals(List.of(chID), query.getResult().get(0).getChIDs());
        signalsReachTheCaller(meetID);
        // The query and the signals must not have reconnected alice.
        assertFalse(im.isConnected());
    }

    @Test
    public void m5MeetInviteMessageReachesTheChannel() throws Exception {
        // Bob must be logged in before the invitation is sent, so that bobHeard receives it.
        loginBob();
        LTMeetInviteMessage invite = LTMeetInviteMessage.builder().transID(transID()).chID(chID).meetID("meet-1")
                .callerID("alice").callerNickName("Alice").subject("Standup").build();

        LTSendMessageResponse sent = meet().sendMeetInviteMessage(invite).blockingFirst();
        assertEquals(LTMessageType.TYPE_MEET_INCOMING, sent.getMsgType());
        LTSendMessageResponse heard = (LTSendMessageResponse) bobHeard();
        // Bob receives the same message that alice sent, with the same msgID and the subject still
        // in the invite.
        assertEquals(sent.getMsgID(), heard.getMsgID());
        assertEquals("Standup", ((LTMeetInviteMessage) heard.getMessage()).getSubject());
    }

    @Test
    public void m6ScheduledMeetIsCreatedUpdatedByItsCreatorAndDeleted() throws Exception {
        long start = 1_800_000_000_000L;
        // Books a meeting for the channel plus carol, running 3_600_000 ms from start, with an
        // extInfo JSON string.
        LTMeetInfo booked = meet().createScheduledMeet(transID(), List.of(chID), List.of("carol"), true, start, 3_600_000L,
                true, false, false, true, "{\"agenda\":1}").blockingFirst().getMeetInfo();
        assertEquals(List.of(chID), booked.getChIDs());
        assertEquals(List.of("carol"), booked.getUserIDs());
        assertEquals("alice", booked.getCreator());
        assertEquals(start + 3_600_000L, booked.getEndTime());
        assertEquals(List.of("meet.example.test"), booked.getMeetDomain());
        assertTrue(booked.getKickOnEnd());

        // ignoreElements().blockingGet() returns the error instead of throwing it. Bob is not the
        // creator, so the update is refused with code 403.
        Throwable refused = loginBob().getMeetHelper().updateScheduledMeet(transID(), booked.getMeetID(), List.of(), List.of(), true,
                start, 60_000L, true, false, false, true, "").ignoreElements().blockingGet();
        assertEquals(403, ((LTErrorInfo) refused).getCode());
        // The same update by alice, the creator, is accepted, and the new 60_000 ms duration moves
        // the end time to start + 60_000.
        LTCreateScheduledMeetResponse updated = meet().updateScheduledMeet(transID(), booked.getMeetID(), List.of(), List.of(), true,
                start, 60_000L, true, false, false, true, "").blockingFirst();
        assertEquals(start + 60_000L, updated.getMeetInfo().getEndTime());

        meet().deleteScheduledMeet(transID(), booked.getMeetID()).blockingFirst();
        // After deletion, the meetID no longer resolves to a room.
        assertEquals(LTMeetStatus.MEET_ROOM_NOT_EXIST, meet().queryMeetRoomInfoByMeetID(transID(), booked.getMeetID()).blockingFirst().getMeetStatus());
    }
}
