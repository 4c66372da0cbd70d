/*
 * Keeps the process in the foreground with an ongoing notification, entered both when a client
 * binds and when the service is started. Either path takes the notification from
 * ScreenShareControl when it offers one, and otherwise builds a default one that opens
 * ScreenCaptureAssistantActivity. On Android Q and above the foreground step goes through i_2.n;
 * below that it calls startForeground with id 17. That is the same id onStartCommand uses to post
 * the notification, so both refer to one notification slot. Failures in the foreground step are
 * logged, not rethrown.
 */
package com.alivc.rtc.share;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.media3.exoplayer.mediacodec.i_2;

import com.alivc.rtc.log.LogWrapper;

import media.compat.NotificationAudioCompat;

public class ForegroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        LogWrapper.logInfo("ForegroundService", "onBind()");
        Notification notification = resolveNotification();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                i_2.n(this, notification);
            } else {
                startForeground(17, notification);
            }
        } catch (Exception e) {
            LogWrapper.logError("ForegroundService", "onBind exception msg:" + e.getMessage());
        }
        // The Binder carries no interface; binding only serves as the trigger for entering the
        // foreground.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification shown for the foreground state.
        stopForeground(true);
    }

    private Notification buildDefaultNotification() {
        Intent intent = new Intent(this, ScreenCaptureAssistantActivity.class);

        int activityIntentFlags =
                PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android S a PendingIntent must declare mutability, so the flags are replaced by
        // FLAG_IMMUTABLE rather than combined with FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activityIntentFlags = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,activityIntentFlags);

        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        ApplicationInfo applicationInfo =
                getApplicationContext().getApplicationInfo();

        android.graphics.Bitmap largeIcon = null;
        int iconId =
                applicationInfo.icon;
        try {
            largeIcon = BitmapFactory.decodeResource(
                    getApplicationContext().getResources(), iconId);
            // A missing or empty bitmap switches both the large icon and iconId to the system
            // default, so the small icon matches it.
            if (null == largeIcon || largeIcon.getByteCount() == 0) {
                LogWrapper.logError("ForegroundService","Couldn't load icon from icon of applicationInfo, use android default");

                largeIcon = BitmapFactory.decodeResource(
                        getApplicationContext().getResources(),
                        android.R.drawable.sym_def_app_icon);
                iconId =
                        (android.R.drawable.sym_def_app_icon);
            }
        } catch (Exception exception) {
            largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), android.R.drawable.sym_def_app_icon);
            iconId = (android.R.drawable.sym_def_app_icon);
        }

        // Channels exist from API 26, and the channel must exist before a notification naming it
        // is posted.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(NotificationAudioCompat.createAlirtcChannel());
        }

        String appName = getApplicationContext().getPackageManager().getApplicationLabel(applicationInfo).toString();
        try {
            builder.setContentIntent(contentIntent)
                    .setLargeIcon(largeIcon)
                    .setTicker(appName)
                    .setContentTitle(appName)
                    .setSmallIcon(iconId)
                    .setContentText(appName)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setPriority(Notification.PRIORITY_HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationAudioCompat.setAlirtcChannelId(builder);
            }

        }catch (Exception exception){
            // A builder failure is only logged; build() still runs with whatever was set before
            // the failure.
            LogWrapper.logError("ForegroundService","build exception msg:" + exception.getMessage());
        }

        Notification notification = builder.build();
        // This replaces the DEFAULT_VIBRATE given to the builder, leaving sound as the only
        // default.
        notification.defaults = Notification.DEFAULT_SOUND;
        // Ongoing and no-clear keep the user from swiping the notification away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    // Prefers the notification supplied by the screen share control, else builds a default one
    private Notification resolveNotification() {
        // A null instance and a null notification from it both fall through to the default.
        Notification notification = ScreenShareControl.getInstance() == null ? null : ScreenShareControl.getInstance().createNotification();
        if (notification == null) {
            notification = buildDefaultNotification();
        }
        return notification;
    }

    /**
     * Called by the system every time a client explicitly starts the service by calling
     * {@link android.content.Context#startService}, providing the arguments it supplied and a
     * unique integer token representing the start request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel is created here as well, because this path posts through notify before the
        // foreground step.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationAudioCompat.createAlirtcChannel());
        }
        Notification notification = resolveNotification();
        notificationManager.notify(17, notification);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                i_2.n(this, notification);
            } else {
                startForeground(17, notification);
            }
        } catch (Exception exception) {
            LogWrapper.logError("ForegroundService","onStartCommand exception msg:" + exception.getMessage());

        }
        // The Service default is returned, so restart behaviour is not customised here.
        return super.onStartCommand(intent, flags, startId);
    }
}
