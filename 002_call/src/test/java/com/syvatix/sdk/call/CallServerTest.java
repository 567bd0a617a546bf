/*
 * Runs call jobs against the test server's call routes. It covers group call setup and refusal,
 * refetching the SIP password after a 403, block lists, call records after a mark, quality
 * reports, and the encrypted call log upload. Each test drives ccm or a call, then waits on what
 * the server recorded.
 */
package com.syvatix.sdk.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.call.api.LTUserCDRResponse;
import com.syvatix.sdk.call.core.LTCall;
import com.syvatix.sdk.call.message.LTCallCDRNotificationMessage;
import com.syvatix.sdk.db.LTDBCipherHelper;
import com.syvatix.sdk.listener.LTErrorInfo;

import org.junit.Test;
import org.pjsip.pjsua2.Switch;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubserver.CallRoutes;
import stubserver.State;

/**
 * The call jobs that use the call web API, against the backend stand-in: group calls (K5), the SIP
 * password refresh (K7), block lists (K14), call records (K15), call quality (K16) and the call
 * log upload (K18).
 */
public class CallServerTest extends ServerTestBase {

    private List<CallRoutes.Invite> invites(LTCall call) {
        // The INVITEs the server recorded for the call's group call ID, in the order sent.
        return server.calls().invites(call.getGroupCallID());
    }

    @Test
    public void aGroupCallIsSetUpByTheServerAndItsMembersInvitedAgain() throws Exception {
        Events events = new Events();
        Notifications notifications = new Notifications();
        ccm.setCallNotificationListener(notifications);
        LTCall call = ccm.startCallWithUserID("alice", new LTCallOptions.GroupCallUserIDBuilder()
                .setGroupCallMembers(new ArrayList<>(List.of("bob", "carol"))).setIsrCode("G5").build(), events);
        // Three INVITEs: one to the calling user as admin and one to each of the two members.
        await(() -> invites(call).size() == 3);
        assertEquals("G5", server.calls().isrCode(call.getGroupCallID()));

        // the server calls the admin: its push, then its INVITE
        CallRoutes.Invite admin = invites(call).get(0);
        // The injected INVITE carries the group call's ID in X-LT-CallID, the header PjsipAccount
        // looks up. It arrives before the push so it is already waiting when the push starts the
        // call.
        caller = Switch.injectCall("sip:conference@" + DOMAIN, admin.sipUri, UUID.randomUUID().toString(), Map.of("X-LT-CallID", admin.callID));
        LTSDK.getInstance().parseIncomingPushWithNotify(admin.push);
        await(() -> events.has("connected"));
        // The call takes on the call ID the server gave the admin leg.
        assertEquals(admin.callID, call.getCallID());
        // The user's own group call raises no call notification.
        assertTrue(notifications.calls.isEmpty());

        call.reinviteGroupCall();
        // Re-inviting adds one INVITE per member but none for the admin: 3 + 2 = 5.
        await(() -> invites(call).size() == 5);
        assertEquals(List.of("alice", "bob", "carol", "bob", "carol"), invites(call).stream().map(i -> i.receiver).collect(Collectors.toList()));
    }

    @Test
    public void aGroupCallTheServerRefusesEndsWithItsReason() {
        Events events = new Events();
        ccm.startCallWithUserID("alice", new LTCallOptions.GroupCallUserIDBuilder().setGroupCallAppChID("no-such-channel")
                .setGroupCallMembers(new ArrayList<>(List.of("bob"))).build(), events);

        // An unknown app channel makes the server refuse; the call ends with that reason and no
        // call stays active.
        await(() -> events.has("terminated ERROR_GROUPCALL_NO_CHANNEL"));
        assertEquals(0, ccm.getActiveCallCount());
    }

    @Test
    public void aRefusedRegistrationFetchesANewSipPasswordThatIsStoredAndRegisters() throws Exception {
        State.User alice = server.state().user("alice");
        // The SIP account password is changed on the switch, so the first REGISTER gets a 403. The
        // password the server will hand out next is set on the device ID account.
        Switch.setPassword(alice.sipAccount, "changed-elsewhere");
        String password = server.calls().nextSipPassword("alice");
        Switch.setPassword(alice.deviceID, password);
        Events events = new Events();
        callPeer("dave", 200, events);

        await(() -> events.has("connected"));
        // The exact order: the 403 is reported as a warning, then registration with the new
        // password succeeds, then the call connects.
        assertEquals("[warning REGISTER_FORBIDDEN, registered, connected]", events.log.toString());
        assertTrue(Switch.isRegistered(alice.deviceID));
        // The new password must also be stored in the user's database row.
        assertEquals(password, LTDBCipherHelper.getInstance().getDatabase().getUserDao().getUser("alice").blockingGet().getSipPassword());
    }

    @Test
    public void usersAreBlockedListedAndUnblocked() throws Exception {
        ccm.blockCallWithUserID("alice", List.of("bob", "carol")).blockingFirst();
        assertEquals(List.of("bob", "carol"), ccm.getBlockCallListWithUserID("alice").blockingFirst().getUserIDs());
        ccm.unBlockCallWithUserID("alice", List.of("bob")).blockingFirst();
        assertEquals(List.of("carol"), ccm.getBlockCallListWithUserID("alice").blockingFirst().getUserIDs());

        // An empty list fails with an LTErrorInfo instead of reaching the server.
        LTErrorInfo empty = (LTErrorInfo) ccm.blockCallWithUserID("alice", List.of()).test().await().errors().get(0);
        assertEquals("Input is empty", empty.getErrorMessage());
    }

    @Test
    public void callRecordsAreFetchedAfterAMark() {
        long now = System.currentTimeMillis();
        server.calls().addRecord("cdr-1", "alice", "bob", now - 60000, now - 50000);
        server.calls().addRecord("cdr-2", "bob", "alice", now - 40000, now - 10000);

        // Only cdr-2 lies after the mark, so the count is 1; the limit of 10 does not come into
        // play.
        LTUserCDRResponse response = ccm.queryCDRWithUserID("alice", now - 50000, 10).blockingFirst();

        assertEquals(1, response.getCount());
        // The next mark is cdr-2's end time, now - 10000.
        assertEquals(now - 10000, response.getMarkTS());
        LTCallCDRNotificationMessage record = response.getCdrMessages().get(0);
        assertEquals("cdr-2", record.getCallID());
        assertEquals("bob", record.getCallerInfo().getUserID());
        // Billing seconds are end minus start: (now - 10000) - (now - 40000) = 30000 ms, which is
        // 30 s.
        assertEquals(30, record.getBillingSecond(), 0);
    }

    @Test
    public void theQualityOfAnEndedCallIsReported() {
        Events events = new Events();
        LTCall call = callPeer("dave", 200, events);
        await(() -> events.has("connected"));

        call.hangupCall();

        // A quality log appears only after the hangup, keyed by call ID, user and peer.
        await(() -> server.calls().qualityLogs().stream().anyMatch(log -> call.getCallID().equals(log.get("callID"))
                && "alice".equals(log.get("userID")) && "dave".equals(log.get("peerUserID"))));
    }

    @Test
    public void theCallLogIsUploadedAfterTheLastCall() {
        Events events = new Events();
        LTCall call = callPeer("dave", 200, events);
        await(() -> events.has("connected"));

        call.hangupCall();

        // The log is uploaded after the last call ends and must mention that call's ID.
        await(() -> uploadedLog().contains(call.getCallID()));
    }

    /** The lines of alice's uploaded call logs, decrypted with her uuid. */
    private String uploadedLog() {
        StringBuilder text = new StringBuilder();
        try {
            // The AES-128 key is the first 16 bytes of the SHA-256 of the user's uuid.
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("uuid-alice-0001".getBytes(StandardCharsets.UTF_8)), 16);
            for (Map.Entry<String, State.StoredObject> object : server.state().objects().entrySet()) {
                // Only stored objects under this user's call log path are read.
                if (!object.getKey().contains("/Log/Call/alice/")) {
                    continue;
                }
                // Each object is gzipped text, one record per line.
                BufferedReader lines = new BufferedReader(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(object.getValue().data)), StandardCharsets.UTF_8));
                for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                    // Each line is Base64 of a 16-byte IV followed by the CBC ciphertext, which is
                    // decrypted from offset 16.
                    byte[] data = Base64.getDecoder().decode(line);
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
                    text.append(new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8)).append('\n');
                }
            }
        } catch (Exception e) {
            // Any read or decryption error fails the test as an AssertionError.
            throw new AssertionError(e);
        }
        return text.toString();
    }
}
