/*
 * Foreground Android service that keeps the SIP call library running and shows the call
 * notification. onCreate looks up the call center manager and its call library from LTSDK.
 * onStartCommand starts the library and/or posts the notification that the manager has cached,
 * then makes sure startForeground has run. The static startService and stopService helpers are the
 * entry points; startService picks startForegroundService on API 26 and above. A static flag
 * records whether startForeground has run, and onDestroy cancels the notification IDs held in its
 * cache and resets that flag.
 */
package com.syvatix.sdk.call.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.common.base.Strings;
import com.syvatix.sdk.LTNoPermissionException;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.LTSDKNoInitializationException;
import com.syvatix.sdk.call.LTCallCenterManager;
import com.syvatix.sdk.call.LTCallLog;
import com.syvatix.sdk.call.R;
import com.syvatix.sdk.call.sip.SipCallInterface;
import com.syvatix.sdk.utils.CacheUtils;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.InvocationTargetException;

/**
 * This class define Call service. LTSDK uses it to run a foreground service showing the call notification.
 *
 * @hide
 */
public class LTCallService extends Service {

    private final String TAG = LTCallService.class.getSimpleName();

    /**
     * Obtained in onCreate; sendCallNotification, getNotificationBuilder and onDestroy all rely on
     * onCreate having set it.
     */
    private NotificationManager mNotificationMgr;

    private Disposable notificationDisposable;

    /**
     * Notification IDs cancelled in onDestroy; onCreate creates it with size 50.
     */
    private CacheUtils<Integer> processedNotificationTypeCache;

    /**
     * Stays null when the lookup in onCreate throws; onStartCommand checks it before any action.
     */
    private LTCallCenterManager callCenterManager;
    private SipCallInterface callLib;


    public final static String ACTION_STARTLIB = "startLib";
    public final static String ACTION_ENDLIB = "endLib";
    public final static String ACTION_ANDROID10_INCOMINCALL_NOTIFICATION = "android10IncomingcallNotification";
    public final static String ACTION_SEND_CALLNOTIFICATION = "sendCallNotification";
    public final static String PARAMETER_CALLID = "callID";

    /**
     * The holder class is initialized on the first getInstance call, and class initialization runs
     * once, so one instance is created.
     */
    private static class LazyHolder {
        private static final LTCallService instance = new LTCallService();
    }

    public static LTCallService getInstance() {
        return LazyHolder.instance;
    }


    /**
     * Static, so it is shared across instances. It is set true after each startForeground call and
     * false in onCreate and onDestroy.
     */
    private static boolean isStartForeground = false;

    public static boolean isCallServiceRunningSafely() {
        return isStartForeground;
    }

    @Override
    public IBinder onBind(Intent pIntent) {
        // Binding is not supported; clients reach the service only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LTCallLog.d(TAG, "onStartCommand: " + (intent == null ? null : intent.getAction()));
        if (intent == null) {
            // A null intent carries no action, so nothing runs.
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        // action.equals throws if an intent has no action set; unknown actions, including
        // ACTION_ENDLIB, are ignored, and so is every action when onCreate found no call center.
        if (callCenterManager != null && action.equals(LTCallService.ACTION_STARTLIB)) {
            // The library is started before the notification is posted and the service is promoted
            // to foreground.
            callLib.startLib();
            sendCallNotification();
        } else if (callCenterManager != null && action.equals(LTCallService.ACTION_SEND_CALLNOTIFICATION)) {
            sendCallNotification();
        }
        // From API 26 every start comes from startForegroundService and has to reach
        // startForeground, so with no notification sent a plain one stands in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isStartForeground) {
            // Passing null channel values makes getNotificationBuilder fall back to its default
            // channel ID and name.
            startForeground(9527, getNotificationBuilder(null, null, NotificationManager.IMPORTANCE_LOW).setSmallIcon(R.drawable.notif_call).build());
            isStartForeground = true;
        }
        if (callCenterManager == null) {
            // This runs after the startForeground block, so a start made with
            // startForegroundService still reaches startForeground before the service stops.
            stopSelf();
        }
        // The system does not recreate the service after killing it unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification along with the foreground state.
        stopForeground(true);
        super.onDestroy();

        for (Integer notificationType : processedNotificationTypeCache.getList()) {
            LTCallLog.d(TAG, "cancel type : " + notificationType);
            mNotificationMgr.cancel(notificationType);
        }
        processedNotificationTypeCache.clear();

        isStartForeground = false;
        LTCallLog.d(TAG, "onDestroy");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // If this fails, the error is logged and callCenterManager and callLib stay null, so
            // onStartCommand runs no action and stops the service.
            callCenterManager = (LTCallCenterManager) LTSDK.getInstance().getCallCenterManager();
            callLib = callCenterManager.getSdkCallLib();
        } catch (LTSDKNoInitializationException | InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException | LTNoPermissionException e) {
            LTCallLog.e(TAG, "onCreate Exception:" + e.getMessage());
        }
        // These are set even when the lookup above failed, so onDestroy can iterate the cache
        // without a null check.
        mNotificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        processedNotificationTypeCache = new CacheUtils<>(50);
        isStartForeground = false;
    }


    /**
     * Uses the builder and ID cached on the call center manager. On API 26 and above it first
     * ensures the channel exists. It then posts the notification and makes it the foreground one.
     * It returns early without a cached builder, and any exception is only logged.
     */
    private void sendCallNotification() {
        try {
            if (callCenterManager.getNotificationBuilderCache() == null) {
                LTCallLog.e(TAG, "notification buider is null");
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelID = callCenterManager.getNotificationBuilderCache().getNotification().getChannelId();
                LTCallLog.d(TAG, "build channel id: " + channelID + " channelType: " + callCenterManager.getNotificationIDCache());
                if (mNotificationMgr.getNotificationChannel(channelID) == null) {
                    LTCallLog.e(TAG, "notificationChannel is null, try create one");
                    // The channel name is the channel ID plus "Name", at low importance.
                    NotificationChannel notificationChannel = new NotificationChannel(channelID, channelID + "Name", NotificationManager.IMPORTANCE_LOW);
                    mNotificationMgr.createNotificationChannel(notificationChannel);
                }
            }
            LTCallLog.d(TAG, "sam_sip: NotificationType: " + callCenterManager.getNotificationIDCache() + " NotificationBuilder: " + callCenterManager.getNotificationBuilderCache());
            mNotificationMgr.notify(callCenterManager.getNotificationIDCache(), callCenterManager.getNotificationBuilderCache().build());
            // Uses the same ID as notify, so the foreground notification is the one just posted
            // rather than a second one.
            startForeground(callCenterManager.getNotificationIDCache(), callCenterManager.getNotificationBuilderCache().build());
            isStartForeground = true;
            // Runs only after both posts succeed; on an exception the manager's cache is left as
            // it was.
            callCenterManager.resetNotificationTypeCache();
        } catch (Exception exc) {
            LTCallLog.e(TAG, "Error sendCallNotidfication " + exc.toString());
        }
    }

    private NotificationCompat.Builder getNotificationBuilder(String channelID, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Values outside NONE..MAX (0..5) become LOW; for example 7 becomes LOW, while 4 is
            // kept.
            if (importance > NotificationManager.IMPORTANCE_MAX || importance < NotificationManager.IMPORTANCE_NONE) {
                importance = NotificationManager.IMPORTANCE_LOW;
            }
            // If either value is null or empty, both are replaced, so the builder below gets the
            // fallback channel ID.
            if (Strings.isNullOrEmpty(channelID) || Strings.isNullOrEmpty(channelName)) {
                channelID = "JuikerSDKChannelID";
                channelName = "JuikerSDKChannelName";
            }
            NotificationChannel mChannel = new NotificationChannel(channelID, channelName, importance);
            mNotificationMgr.createNotificationChannel(mChannel);
        }
        // Below API 26 no channel is created, and the channel ID passed in, possibly null, goes to
        // the builder unchanged.
        return new NotificationCompat.Builder(LTSDK.getContext(), channelID);
    }


    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the started service has to call startForeground soon afterwards, which
            // onStartCommand does for every start.
            context.startForegroundService(intent);
            LTCallLog.d("LTCallService", "startForegroundService : " + intent.getAction());
        } else {
            LTCallLog.d("LTCallService", "startService : " + intent.getComponent());
            context.startService(intent);
        }
    }

    public static void stopService(Context context, Intent intent) {
        LTCallLog.d("LTCallService", "stopService : " + intent.getComponent());
        // Stopping the service leads to onDestroy, which cancels the cached notifications and
        // clears the foreground flag.
        context.stopService(intent);
    }
}
