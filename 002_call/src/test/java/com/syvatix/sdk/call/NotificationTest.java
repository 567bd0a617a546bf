/*
 * Tests what the app receives from pushes and from the call service. These are call and
 * call-record notifications parsed from push JSON, the foreground notification of LTCallService
 * (the default one or one the app sets), the service's own start and stop, and the manager's query
 * methods. Pushes go straight to parseIncomingPushWithNotify and are captured by a Notifications
 * listener. Service tests either run a real call through the base class's pump or build the
 * service by hand.
 */
package com.syvatix.sdk.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.app.NotificationCompat;

import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.call.core.LTCall;
import com.syvatix.sdk.call.core.LTCallService;
import com.syvatix.sdk.call.message.LTCallCDRNotificationMessage;
import com.syvatix.sdk.call.message.LTCallNotificationMessage;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.utils.DataObjectMapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Call and call-record notifications from pushes (K2), the call service's notification (K12) and
 * the queries of calls and accounts (K13).
 */
public class NotificationTest extends CallTestBase {

    @Test
    public void pushesOfIncomingCallsAndCallRecordsReachTheApp() throws Exception {
        Notifications notifications = new Notifications();
        ccm.setCallNotificationListener(notifications);
        String pushed = UUID.randomUUID().toString();
        String relayed = UUID.randomUUID().toString();
        // This content has no callID, so the second call notification takes its call ID from the
        // push's transID, as the assertion on relayed shows.
        String content = DataObjectMapper.getInstance().writeValueAsString(Map.of("sipserver", DOMAIN,
                "callerInfo", Map.of("userID", "carol")));
        String record = DataObjectMapper.getInstance().writeValueAsString(Map.of("callID", "c9",
                "caller", "0912345678", "billingSecond", 12.5));

        LTSDK.getInstance().parseIncomingPushWithNotify(invitePush("bob", pushed, "carol", System.currentTimeMillis()));
        // A msgType 2001 push with msgContent also yields a call notification, the second one
        // received.
        LTSDK.getInstance().parseIncomingPushWithNotify(DataObjectMapper.getInstance().writeValueAsString(Map.of(
                "receiver", "bob", "msgType", 2001, "transID", relayed, "sendTime", System.currentTimeMillis(), "msgContent", content)));
        // A msgType 2003 push yields a call-record notification; senderID is copied from the push.
        LTSDK.getInstance().parseIncomingPushWithNotify(DataObjectMapper.getInstance().writeValueAsString(Map.of(
                "receiver", "bob", "msgType", 2003, "transID", "t9", "msgID", "m9", "senderID", "pbx",
                "sendTime", System.currentTimeMillis(), "msgContent", record)));

        assertEquals(2, notifications.calls.size());
        LTCallNotificationMessage first = notifications.calls.get(0);
        assertEquals("bob", first.getReceiver());
        assertEquals(pushed, first.getCallOptions().getCallID());
        assertEquals(LTCallType.INCOMINGCALL, first.getCallOptions().getCallType());
        assertEquals("carol", first.getCallOptions().getUserID());
        assertEquals(DOMAIN, first.getCallOptions().getDomain());
        assertEquals(relayed, notifications.calls.get(1).getCallOptions().getCallID());
        assertEquals(1, notifications.records.size());
        LTCallCDRNotificationMessage cdr = notifications.records.get(0);
        assertEquals("c9", cdr.getCallID());
        // The caller number is rewritten: "0912345678" loses its leading 0 and gains 886, giving
        // "886912345678".
        assertEquals("886912345678", cdr.getCaller());
        assertEquals(12.5, cdr.getBillingSecond(), 0);
        assertEquals("pbx", cdr.getSenderID());
    }

    @Test
    public void oldAndRepeatedInvitesAreNotPassedOn() throws Exception {
        Notifications notifications = new Notifications();
        ccm.setCallNotificationListener(notifications);
        String callID = UUID.randomUUID().toString();

        // Sent 61 s in the past, so it is dropped; the same callID then arrives twice and is
        // passed on once.
        LTSDK.getInstance().parseIncomingPushWithNotify(invitePush("bob", UUID.randomUUID().toString(), "carol", System.currentTimeMillis() - 61000));
        LTSDK.getInstance().parseIncomingPushWithNotify(invitePush("bob", callID, "carol", System.currentTimeMillis()));
        LTSDK.getInstance().parseIncomingPushWithNotify(invitePush("bob", callID, "carol", System.currentTimeMillis()));

        assertEquals(1, notifications.calls.size());
        assertEquals(callID, notifications.calls.get(0).getCallOptions().getCallID());
    }

    @Test
    public void aCallRunsTheServiceInTheForegroundWithTheDefaultNotification() throws Exception {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // A launcher activity is registered so the default notification has an activity for its
        // content intent, which must target it and be immutable.
        ComponentName launcher = new ComponentName(context, "com.example.app.MainActivity");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, main);
        Events events = new Events();
        LTCall call = callPeer("dave", 200, events);
        await(() -> events.has("connected"));

        // The default notification is posted under ID 9527 while the call runs.
        Notification notification = shadowOf(notificationManager).getNotification(9527);
        assertNotNull(notification);
        assertEquals("LTCallSDK Call", notification.extras.getString(Notification.EXTRA_TEXT));
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // The channel name is built as "chName" followed by the app's label and "LP".
        assertEquals("chName" + appName + "LP", notificationManager.getNotificationChannel(notification.getChannelId()).getName().toString());
        assertEquals(launcher, shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        call.hangupCall();
        // The default notification must be removed once the call has ended.
        await(() -> events.has("terminated HANGUP") && shadowOf(notificationManager).getNotification(9527) == null);
    }

    @Test
    public void theServiceStartedForTheLibraryRunsInTheForeground() {
        // Built by hand, outside pump, so this test destroys the service itself.
        ServiceController<LTCallService> service = Robolectric.buildService(LTCallService.class,
                new Intent(context, LTCallService.class).setAction(LTCallService.ACTION_STARTLIB)).create().startCommand(0, 0);

        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        service.destroy();
        // Ends the library that ACTION_STARTLIB started, so endCalls' wait for a stopped library
        // can finish.
        ccm.getSdkCallLib().endLib("");
    }

    @Test
    public void theServiceStopsWithoutTheCallCenter() {
        // With call access off, the service still posts a foreground notification before stopping
        // itself.
        LTCredentialManager.getInstance().getCredentials().setCallAccess(false);

        ServiceController<LTCallService> service = Robolectric.buildService(LTCallService.class,
                new Intent(context, LTCallService.class).setAction(LTCallService.ACTION_STARTLIB)).create().startCommand(0, 0);

        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void theAppsNotificationIsShownWhenSet() {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "calls")
                .setSmallIcon(R.drawable.notif_call).setContentText("On a call");

        // A null builder is refused with NO_ANDROID_NOTIFICATION_BUILDER; a real one is accepted
        // with OK and used with ID 42 instead of the default.
        assertEquals(LTCallStatusCode.NO_ANDROID_NOTIFICATION_BUILDER, ccm.setAndroidNotification(null, 42));
        assertEquals(LTCallStatusCode.OK, ccm.setAndroidNotification(builder, 42));
        Events events = new Events();
        callPeer("dave", 200, events);

        await(() -> events.has("connected"));
        assertEquals("On a call", shadowOf(notificationManager).getNotification(42).extras.getString(Notification.EXTRA_TEXT));
        // With the app's notification set, nothing is posted under the default ID.
        assertNull(shadowOf(notificationManager).getNotification(9527));
    }

    @Test
    public void callsAndAccountsCanBeQueried() {
        Events events = new Events();
        LTCall call = callPeer("dave", 0, events);
        await(() -> events.has("registered"));

        assertSame(call, ccm.getCall(call.getCallID()));
        // An unknown call ID gives null rather than an exception.
        assertNull(ccm.getCall("elsewhere"));
        assertEquals(1, ccm.getActiveCallCount());
        assertEquals(List.of(call.getCallID()), ccm.getCallIDList());
        assertEquals(List.of("alice"), ccm.getAccountIDList());
        assertEquals("alice", ccm.getMainUserID());
        call.hangupCall();
        // the call leaves the count before its account is removed
        await(() -> ccm.getActiveCallCount() == 0 && ccm.getAccountIDList().isEmpty());
    }
}
