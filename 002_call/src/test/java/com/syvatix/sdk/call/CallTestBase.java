/*
 * Sets up and tears down every call test. Each test starts with the Switch reset, the SDK
 * initialised as alice with users alice and bob, and RECORD_AUDIO granted. Each test ends by
 * hanging up every call, waiting until the call library and service have stopped, and then
 * cleaning the SDK. Helpers build the credentials, users and push JSON that the SDK reads, and
 * they start outgoing or incoming calls. Tests move forward only through await, which polls a
 * condition while pump delivers started and stopped service intents to one LTCallService
 * controller and idles the main looper.
 */
package com.syvatix.sdk.call;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syvatix.sdk.BehindLicence;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.call.core.LTCall;
import com.syvatix.sdk.call.core.LTCallService;
import com.syvatix.sdk.call.core.LTMediaType;
import com.syvatix.sdk.call.message.LTCallCDRNotificationMessage;
import com.syvatix.sdk.call.message.LTCallNotificationMessage;
import com.syvatix.sdk.user.UserEntity;
import com.syvatix.sdk.utils.DataObjectMapper;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.Switch;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Behind the licence with users alice and bob, against the pjsua2 stand-in's switch. The SDK's
 * timers run 20 times faster, and the test plays Android's part for LTCallService: intents that
 * start or stop it reach one service instance.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CallTestBase {

    /**
     * Used as the base endpoint both in the credentials map and in init, so both agree on the same
     * endpoint.
     */
    static final String NO_SERVER = "http://localhost:1";
    static final String DOMAIN = "sip.example.test";
    /**
     * Divisor applied to every Rx delay and period; for example, a 30 s timer scheduled on io
     * fires after 30 / 20 = 1.5 s, well inside await's 5 s limit.
     */
    static final int SPEED = 20;

    static {
        // Installed in a static initialiser so the handlers are in place before any test in the
        // class asks for these schedulers; each handler receives the real scheduler and wraps it.
        RxJavaPlugins.setIoSchedulerHandler(Faster::new);
        RxJavaPlugins.setNewThreadSchedulerHandler(Faster::new);
    }

    final Application context = RuntimeEnvironment.getApplication();
    LTCallCenterManager ccm;
    /**
     * Far end of the injected incoming call; only incomingCall with invite true sets it, and tests
     * read it to check or end that leg.
     */
    Call caller;
    /**
     * The single controller playing Android's running LTCallService; pump creates it on the first
     * started intent and clears it on a stop, and endCalls waits for it to be null again.
     */
    private ServiceController<LTCallService> service;

    @Before
    public void setUpCallCenter() throws Exception {
        // Reset before init so peers, registrations and messages from the previous test cannot
        // reach this one.
        Switch.reset();
        behindLicence();
        // Granted by default because startCallWithUserID refuses with NO_RECORD_PERMISSION without
        // it, as OutgoingCallTest shows.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Fetched only after init, from the SDK instance that init set up.
        ccm = LTSDK.getInstance().getCallCenterManager();
    }

    /** Init as alice, with users alice and bob, and no server. */
    void behindLicence() throws Exception {
        BehindLicence.putCredentials(context, credentials(), 0, user("alice"), user("bob"));
        assertTrue(BehindLicence.init(context, NO_SERVER, "alice", "uuid-alice"));
    }

    @After
    public void endCalls() {
        for (String callID : ccm.getCallIDList()) {
            ccm.getCall(callID).hangupCall();
        }
        // All three must hold before cleaning: no calls, library stopped and service destroyed;
        // polling through await is what delivers the stop intent that sets service back to null.
        await(() -> ccm.getActiveCallCount() == 0 && !ccm.getSdkCallLib().isLibRunning() && service == null);
        // blockingFirst makes the clean finish before the next test's setUp runs.
        LTSDK.clean(context).blockingFirst();
    }

    static Map<String, Object> credentials() {
        Map<String, Object> values = new HashMap<>();
        values.put("brandID", "b1");
        values.put("baseEndpoint", NO_SERVER);
        values.put("clientID", "api");
        values.put("clientSecret", "secret");
        // Calls may start only with this set; tests that turn it off expect
        // ERROR_NO_SDK_PERMISSION or a service that stops itself.
        values.put("callAccess", true);
        return values;
    }

    static UserEntity user(String userID) {
        // Every field is derived from userID; user("bob") gives uuid "uuid-bob", SIP account
        // "sip-bob" and password "pw-bob" on DOMAIN, which is why tests address bob's account as
        // uri("sip-bob").
        UserEntity user = new UserEntity();
        user.setUserID(userID);
        user.setUuid("uuid-" + userID);
        user.setAccountSrc("1");
        user.setDeviceID("device-" + userID);
        user.setSipServer(DOMAIN);
        user.setSipAccount("sip-" + userID);
        user.setSipPassword("pw-" + userID);
        return user;
    }

    static String uri(String user) {
        return "sip:" + user + "@" + DOMAIN;
    }

    /**
     * An incoming-call push (type 95) for receiver, as an app's push service hands it on.
     */
    static String invitePush(String receiver, String callID, String caller, long sendTime) throws Exception {
        Map<String, Object> content = new HashMap<>();
        content.put("callID", callID);
        content.put("sipserver", DOMAIN);
        content.put("callerInfo", Map.of("userID", caller, "phoneNo", "0912345678"));
        content.put("calleeInfo", Map.of("userID", receiver));
        Map<String, Object> push = new HashMap<>();
        push.put("receiver", receiver);
        push.put("type", 95);
        // transID is the call ID, as the SDK's other pushes also carry it.
        push.put("transID", callID);
        // Read by the SDK to drop stale pushes; NotificationTest shows that a push 61 s old is
        // never passed on.
        push.put("sendTime", sendTime);
        // content is serialised on its own and stored as a JSON string field, so the push is JSON
        // nested inside a string, not a nested object.
        push.put("content", DataObjectMapper.getInstance().writeValueAsString(content));
        return DataObjectMapper.getInstance().writeValueAsString(push);
    }

    /**
     * alice places a call to a switch-side user that answers with answerCode (0: keeps ringing).
     */
    LTCall callPeer(String peer, int answerCode, Events events) {
        // The peer must exist on the Switch before the INVITE is sent; the returned call is null
        // when the SDK refuses to start it.
        Switch.addPeer(peer, answerCode);
        return ccm.startCallWithUserID("alice", new LTCallOptions.UserIDBuilder().setUserID(peer).build(), events);
    }

    /**
     * bob's incoming call from carol, started from its push; the server's INVITE follows when
     * invite is true, and caller is then its far end.
     */
    LTCall incomingCall(Events events, boolean invite) throws Exception {
        String callID = UUID.randomUUID().toString();
        if (invite) {
            // The X-LT-CallID header carries the push's callID, which ties this INVITE to the call
            // started from the push; the SIP Call-ID is a separate random UUID. It is injected
            // before the push is parsed.
            caller = Switch.injectCall(uri("carol"), uri("sip-bob"), UUID.randomUUID().toString(), Map.of("X-LT-CallID", callID));
        }
        // sendTime is the current time so the SDK does not drop the push as too old.
        return ccm.startCallWithNotificationMessage(notification(invitePush("bob", callID, "carol", System.currentTimeMillis())), events);
    }

    /**
     * The incoming-call notification that a push gives the app.
     */
    LTCallNotificationMessage notification(String push) throws Exception {
        Notifications notifications = new Notifications();
        // Replaces any listener set earlier; if the SDK drops the push, calls stays empty and
        // get(0) throws IndexOutOfBoundsException.
        ccm.setCallNotificationListener(notifications);
        LTSDK.getInstance().parseIncomingPushWithNotify(push);
        return notifications.calls.get(0);
    }

    /**
     * Waits up to 5 s for the condition while Android's part runs: started and stopped service
     * intents, and the main looper.
     */
    void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which is the only way out of the loop besides the
                // condition holding.
                fail("timed out");
            }
            // The condition is checked before each pump, so a condition that already holds returns
            // without running the looper at all.
            pump();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void pump() {
        Intent intent;
        // Drains every queued start; the first one creates the service and each one reaches the
        // same instance through onStartCommand, as with an already running Android service.
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(LTCallService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 0);
        }
        // Only one stop is taken per pass; a later stop is handled on the next loop of await.
        if (shadowOf(context).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        // Runs everything posted to the main looper so far, so work the SDK posts there happens
        // between polls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What a call tells the app, in order, as "registered", "connected", "terminated CODE",
     * "warning CODE" and "media TYPE".
     */
    static class Events implements LTCallStateListener {
        /**
         * Thread-safe because SDK callbacks can be added from scheduler threads while the test
         * thread reads the log.
         */
        final List<String> log = new CopyOnWriteArrayList<>();

        boolean has(String event) {
            return log.contains(event);
        }

        @Override
        public void onLTCallStateRegistered(LTCall call) {
            log.add("registered");
        }

        @Override
        public void onLTCallStateConnected(LTCall call) {
            log.add("connected");
        }

        @Override
        public void onLTCallStateTerminated(LTCall call, LTCallStatusCode code) {
            log.add("terminated " + code);
        }

        @Override
        public void onLTCallStateWarning(LTCall call, LTCallStatusCode code) {
            log.add("warning " + code);
        }

        @Override
        public void onLTCallMediaStateChanged(LTCall call, LTMediaType type) {
            log.add("media " + type);
        }

        @Override
        public void onLTCallConnectionDuration(LTCall call, int duration) {
        }
    }

    static class Notifications implements LTCallNotificationListener {
        /**
         * Both lists keep arrival order; tests read get(0) for the first notification.
         */
        final List<LTCallNotificationMessage> calls = new CopyOnWriteArrayList<>();
        final List<LTCallCDRNotificationMessage> records = new CopyOnWriteArrayList<>();

        @Override
        public void onLTCallNotification(LTCallNotificationMessage message) {
            calls.add(message);
        }

        @Override
        public void onLTCallCDRNotification(LTCallCDRNotificationMessage message) {
            records.add(message);
        }
    }

    /**
     * The real schedulers with every delay and period divided by SPEED.
     */
    static final class Faster extends Scheduler {
        private final Scheduler real;

        Faster(Scheduler real) {
            this.real = real;
        }

        @Override
        public Worker createWorker() {
            // Each wrapper owns a fresh worker of the real scheduler; disposing the wrapper
            // disposes that worker and cancels its tasks.
            Worker worker = real.createWorker();
            return new Worker() {
                @Override
                public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                    // Converted to nanoseconds before dividing so short delays are not lost; for
                    // example, 1 ms becomes 1,000,000 ns / 20 = 50,000 ns, where 1 / 20 in
                    // milliseconds would be 0.
                    return worker.schedule(run, unit.toNanos(delay) / SPEED, TimeUnit.NANOSECONDS);
                }

                @Override
                public Disposable schedulePeriodically(Runnable run, long initialDelay, long period, TimeUnit unit) {
                    // Both the first delay and the period are divided, so a 1 s repeating tick
                    // runs every 50 ms.
                    return worker.schedulePeriodically(run, unit.toNanos(initialDelay) / SPEED, unit.toNanos(period) / SPEED, TimeUnit.NANOSECONDS);
                }

                @Override
                public void dispose() {
                    worker.dispose();
                }

                @Override
                public boolean isDisposed() {
                    return worker.isDisposed();
                }
            };
        }
    }
}
