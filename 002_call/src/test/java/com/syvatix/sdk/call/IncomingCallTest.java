/*
 * Tests bob's incoming calls from carol that begin with a push. Each test starts the call through
 * incomingCall, with or without an injected INVITE, then acts on the LTCall or has the Switch send
 * a server JSON MESSAGE with a msgCode and the callID. It then awaits the expected "terminated"
 * reason and, in some tests, checks the exact event log or what the caller's SIP leg saw.
 */
package com.syvatix.sdk.call;

import static org.junit.Assert.assertEquals;

import com.syvatix.sdk.call.core.LTCall;

import org.junit.Test;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Switch;
import org.pjsip.pjsua2.pjsip_inv_state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Incoming calls started from a push (K4), the setup timeout (K6) and the server's SIP MESSAGEs
 * about a call (K20).
 */
public class IncomingCallTest extends CallTestBase {

    /**
     * True while the injected caller's leg is in EARLY state; the checked exception of getInfo is
     * wrapped in AssertionError so the method can be used inside await lambdas.
     */
    private boolean ringing() {
        try {
            return caller.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anIncomingCallIsAccepted() throws Exception {
        Events events = new Events();
        LTCall call = incomingCall(events, true);
        await(() -> events.has("registered") && ringing());

        call.acceptCall();
        await(() -> events.has("connected"));
        Switch.hangup("carol", 0);

        await(() -> events.has("terminated HANGUP"));
        assertEquals("[registered, connected, terminated HANGUP]", events.log.toString());
    }

    @Test
    public void anAnswerGivenBeforeTheInviteIsKept() throws Exception {
        Events events = new Events();
        LTCall call = incomingCall(events, true);

        // Accepted without waiting for the INVITE, so the answer can come before the SDK has the
        // SIP call; the test expects the call to connect anyway.
        call.acceptCall();

        await(() -> events.has("connected"));
    }

    @Test
    public void anIncomingCallIsDeclined() throws Exception {
        Events events = new Events();
        LTCall call = incomingCall(events, true);
        await(this::ringing);

        call.hangupCall();

        await(() -> events.has("terminated CALLEE_DECLINE"));
        // 603 is SIP Decline, the final response the caller's leg receives after bob hangs up a
        // ringing incoming call.
        assertEquals(603, caller.getInfo().getLastStatusCode());
    }

    @Test
    public void anIncomingCallIsAnsweredBusy() throws Exception {
        Events events = new Events();
        LTCall call = incomingCall(events, true);
        await(() -> events.has("registered"));

        call.busyCall();

        await(() -> events.has("terminated CALLEE_BUSY"));
        // Besides ending locally, the SDK sends a MESSAGE from bob's account whose body is exactly
        // this JSON, with 486 (SIP Busy Here) and the call ID.
        String busy = "{\"msgCode\":486,\"callID\":\"" + call.getCallID() + "\"}";
        await(() -> Switch.getMessages().stream().anyMatch(m -> m.from.equals(uri("sip-bob")) && m.body.equals(busy)));
    }

    @Test
    public void aCallWhoseInviteNeverComesEnds() throws Exception {
        Events events = new Events();
        // No INVITE ever arrives, so the SDK's setup timer, shortened by SPEED, ends the call with
        // ERROR_CONNECTION.
        incomingCall(events, false);

        await(() -> events.has("terminated ERROR_CONNECTION"));
        assertEquals("[registered, terminated ERROR_CONNECTION]", events.log.toString());
    }

    @Test
    public void aCallAnsweredElsewhereEndsOnceWhenItsInviteIsCancelled() throws Exception {
        Events other = new Events();
        // A first incoming call is left ringing, so the second call below runs alongside another
        // live call.
        incomingCall(other, true);
        await(() -> other.has("registered") && ringing());
        Events events = new Events();
        LTCall call = incomingCall(events, false);
        await(() -> events.has("registered"));
        // The INVITE for the second call is injected only after it has registered, tied to it by
        // its callID.
        caller = Switch.injectCall(uri("carol"), uri("sip-bob"), UUID.randomUUID().toString(), Map.of("X-LT-CallID", call.getCallID()));
        await(this::ringing);

        Switch.sendMessage("sip:" + DOMAIN, uri("sip-bob"), "{\"msgCode\":200,\"callID\":\"" + call.getCallID() + "\"}");
        CallOpParam cancel = new CallOpParam();
        cancel.setStatusCode(487);
        caller.hangup(cancel);
        // flush delivers the pending MESSAGE and cancel before the assertion, which needs no
        // await; the exact log proves that the 200 message and the 487 cancel end the call only
        // once.
        Switch.flush();

        assertEquals("[registered, terminated ANSWER_ELSEWHERE]", events.log.toString());
    }

    @Test
    public void theServersMessagesEndTheCall() throws Exception {
        // LinkedHashMap keeps the cases in insertion order, pairing each msgCode with the reason
        // the call must end with.
        Map<Integer, String> ends = new LinkedHashMap<>();
        ends.put(200, "ANSWER_ELSEWHERE");
        ends.put(486, "DECLINE_ELSEWHERE");
        ends.put(603, "DECLINE_ELSEWHERE");
        ends.put(404, "MISS");
        ends.put(408, "MISS");
        ends.put(487, "MISS");
        ends.put(480, "ERROR_CONNECTION");
        ends.put(500, "ERROR_CONNECTION");
        ends.put(2404, "HANGUP");
        ends.put(2487, "HANGUP");
        for (Map.Entry<Integer, String> end : ends.entrySet()) {
            Events events = new Events();
            LTCall call = incomingCall(events, true);
            await(this::ringing);
            // Codes above 2000 are sent only to a connected call; all others are sent while it is
            // still ringing.
            if (end.getKey() > 2000) {
                call.acceptCall();
                await(() -> events.has("connected"));
            }

            Switch.sendMessage("sip:" + DOMAIN, uri("sip-bob"), "{\"msgCode\":" + end.getKey() + ",\"callID\":\"" + call.getCallID() + "\"}");

            await(() -> events.has("terminated " + end.getValue()));
            // Each round waits until the library has stopped so the next incomingCall starts from
            // nothing.
            await(() -> ccm.getActiveCallCount() == 0 && !ccm.getSdkCallLib().isLibRunning());
        }
    }
}
