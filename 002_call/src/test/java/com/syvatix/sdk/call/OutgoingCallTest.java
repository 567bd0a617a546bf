/*
 * Tests alice's outgoing calls to peers added on the Switch. It covers the event order, refusals
 * at start, the reason each call ends with, sharing and retrying the registration, and in-call
 * mute, hold, DTMF and text messages. Peers answer with a fixed SIP code or keep ringing when
 * given 0. Each test checks both the LTCall's events and the Switch's view of calls, registrations
 * and messages.
 */
package com.syvatix.sdk.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;

import com.syvatix.sdk.call.core.LTCall;
import com.syvatix.sdk.init.LTCredentialManager;

import org.junit.Test;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Switch;
import org.pjsip.pjsua2.pjsua_call_media_status;

import java.util.Map;

/**
 * Outgoing calls (K3) and what a call offers: hang-up and its automatic ends (K6), the shared
 * registration (K7), mute and hold (K8), DTMF (K9) and text messages (K10).
 */
public class OutgoingCallTest extends CallTestBase {

    @Test
    public void anOutgoingCallIsRegisteredConnectedAndHungUp() {
        Events events = new Events();
        LTCall call = callPeer("dave", 0, events);

        await(() -> events.has("registered") && Switch.getCalls("dave").size() == 1);
        // The INVITE carries the SDK's call ID in the X-LT-CallID header, the same link that
        // incoming calls use.
        assertTrue(Switch.getCalls("dave").get(0).getInviteMsg().contains("X-LT-CallID: " + call.getCallID()));
        Switch.answer("dave", 200);
        await(() -> events.has("connected"));
        call.hangupCall();

        await(() -> events.has("terminated HANGUP"));
        assertEquals("[registered, connected, terminated HANGUP]", events.log.toString());
        // Once the user's last call has ended, the registration is removed from the Switch.
        await(() -> !Switch.isRegistered("sip-alice"));
    }

    @Test
    public void aCallThatCannotBePlacedIsRefused() throws Exception {
        Events events = new Events();
        LTCallOptions toDave = new LTCallOptions.UserIDBuilder().setUserID("dave").build();

        // Each refusal returns null and also reports "terminated" with its reason, logged in this
        // order: an unknown user, 300 characters of ext info, and options without a user ID.
        assertNull(ccm.startCallWithUserID("nobody", toDave, events));
        assertNull(ccm.startCallWithUserID("alice", new LTCallOptions.UserIDBuilder().setUserID("dave")
                .setExtInfo(Map.of("note", "x".repeat(300))).build(), events));
        assertNull(ccm.startCallWithUserID("alice", new LTCallOptions.UserIDBuilder().build(), events));
        // These changes stay in place for the rest of the test, so every later attempt runs with
        // all earlier conditions still set.
        LTCredentialManager.getInstance().getCredentials().setCallAccess(false);
        assertNull(ccm.startCallWithUserID("bob", toDave, events));
        shadowOf(context).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertNull(ccm.startCallWithUserID("alice", toDave, events));
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(ccm.startCallWithUserID("alice", toDave, events));

        assertEquals("[terminated ERROR_NO_VALID_USER, terminated ERROR_EXTINFO_LENGTH, terminated ERROR_OPTION,"
                + " terminated ERROR_NO_SDK_PERMISSION, terminated NO_RECORD_PERMISSION, terminated NETWORK_DISCONNECT]",
                events.log.toString());
    }

    @Test
    public void aCallEndsWithTheReasonOfWhoEndedIt() {
        Events ringing = new Events();
        LTCall call = callPeer("dave", 0, ringing);
        await(() -> Switch.getCalls("dave").size() == 1);
        call.hangupCall();
        await(() -> ringing.has("terminated HANGUP"));
        // The library must stop before the second call, so that call starts from a fresh library.
        await(() -> ccm.getActiveCallCount() == 0 && !ccm.getSdkCallLib().isLibRunning());

        Events busy = new Events();
        callPeer("erin", 486, busy);
        await(() -> busy.has("terminated CALLEE_BUSY"));
    }

    @Test
    public void aConnectedCallWithoutRtpIsHungUp() {
        // The call connects but no media flows, so the SDK's packet timer, shortened by SPEED,
        // hangs it up.
        Switch.setMediaFlowing(false);
        Events events = new Events();
        callPeer("dave", 200, events);

        await(() -> events.has("terminated ERROR_NO_CALL_PACKET"));
        assertEquals("[registered, connected, terminated ERROR_NO_CALL_PACKET]", events.log.toString());
    }

    @Test
    public void aCallWhoseRegistrationStaysForbiddenEnds() {
        Switch.setRegistrationCode("sip-alice", 403);
        Events events = new Events();
        callPeer("dave", 200, events);

        await(() -> ccm.getActiveCallCount() == 0 && !ccm.getSdkCallLib().isLibRunning());
        // Two 403 answers each give a REGISTER_FORBIDDEN warning before the call is ended with
        // ERROR_REGISTER_FAIL.
        assertEquals("[warning REGISTER_FORBIDDEN, warning REGISTER_FORBIDDEN, terminated ERROR_REGISTER_FAIL]", events.log.toString());
    }

    @Test
    public void aFailedRegistrationIsTriedAgainForTheNextCall() {
        Switch.setRegistrationCode("sip-alice", 503);
        Events first = new Events();
        callPeer("dave", 0, first);
        await(() -> first.has("warning REGISTER_NETWORK_UNREACHABLE"));
        // Setting 0 makes later registrations succeed, as the second call connecting shows; the
        // failed registration is tried again rather than reused.
        Switch.setRegistrationCode("sip-alice", 0);
        Events second = new Events();
        callPeer("erin", 200, second);

        await(() -> second.has("connected"));
    }

    @Test
    public void twoCallsOfAUserShareOneRegistration() throws Exception {
        Events first = new Events();
        Events second = new Events();
        LTCall toDave = callPeer("dave", 200, first);
        await(() -> first.has("connected"));
        LTCall toErin = callPeer("erin", 200, second);
        await(() -> second.has("connected"));

        toDave.hangupCall();
        await(() -> first.has("terminated HANGUP"));
        // The short pause gives a wrongly sent unregistration time to reach the Switch before the
        // check that alice stays registered with one call.
        Thread.sleep(100);
        assertTrue(Switch.isRegistered("sip-alice"));
        assertEquals(1, Switch.getCalls("sip-alice").size());
        toErin.hangupCall();
        await(() -> !Switch.isRegistered("sip-alice"));
    }

    @Test
    public void anotherUsersCallOutlivesTheEndOfARegistration() {
        Events alices = new Events();
        Events bobs = new Events();
        LTCall toDave = callPeer("dave", 200, alices);
        await(() -> alices.has("connected"));
        Switch.addPeer("erin", 200);
        LTCall toErin = ccm.startCallWithUserID("bob", new LTCallOptions.UserIDBuilder().setUserID("erin").build(), bobs);
        await(() -> bobs.has("connected"));

        toDave.hangupCall();
        // Ending alice's registration must not touch bob's call, which still ends normally with
        // HANGUP.
        await(() -> !Switch.isRegistered("sip-alice"));
        toErin.hangupCall();

        await(() -> bobs.has("terminated HANGUP"));
    }

    @Test
    public void aCallIsMutedAndHeld() throws Exception {
        Events events = new Events();
        LTCall call = callPeer("dave", 200, events);
        await(() -> events.has("connected"));
        // The capture device's media and the call's audio media let the test see mute as the
        // microphone stopping and restarting its transmission to the call.
        AudioMedia microphone = Switch.getEndpoint().audDevManager().getCaptureDevMedia();
        AudioMedia audio = Switch.getCalls("sip-alice").get(0).getAudioMedia(0);

        call.setCallMuted(true);
        await(call::isCallMuted);
        assertFalse(microphone.isTransmittingTo(audio));
        call.setCallMuted(false);
        await(() -> !call.isCallMuted());
        assertTrue(microphone.isTransmittingTo(audio));

        call.setCallHeld(true);
        await(call::isCallHeld);
        // Hold is seen on dave's side as a remote hold on the first media.
        assertEquals(pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD,
                Switch.getCalls("dave").get(0).getInfo().getMedia().get(0).getStatus());
        call.setCallHeld(false);
        await(() -> !call.isCallHeld());
    }

    @Test
    public void holdNeedsAConnectedCall() {
        Events events = new Events();
        LTCall call = callPeer("dave", 0, events);
        await(() -> events.has("registered"));

        call.setCallHeld(true);

        // Checked without await, so the warning is given during setCallHeld itself while the call
        // is only ringing.
        assertTrue(events.has("warning OPERATION_NOT_AVAILABLE"));
    }

    @Test
    public void dtmfDigitsReachTheFarEnd() throws Exception {
        Events events = new Events();
        LTCall call = callPeer("dave", 200, events);
        await(() -> events.has("connected"));

        call.sendDTMFDigit("12#", true);

        await(() -> Switch.getCalls("dave").get(0).getDtmfReceived().equals("12#"));
    }

    @Test
    public void aTextMessageIsSentInTheCall() {
        Events events = new Events();
        LTCall call = callPeer("dave", 200, events);
        await(() -> events.has("connected"));

        call.sendMessage("see you");

        // A non-null callId separates the in-call message from MESSAGEs that carry no call ID.
        await(() -> Switch.getMessages().stream().anyMatch(m -> m.body.equals("see you") && m.callId != null));
    }
}
