package com.alivc.rtc.share;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;

import com.alivc.rtc.log.LogWrapper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One screen share request. start() opens ScreenCaptureAssistantActivity, which asks the user for
 * the projection permission and hands the answer to onProjectionResult. A granted projection is
 * taken once ForegroundService runs in the foreground (bound here, since Android 10 requires it).
 */
public class ScreenShareControl {
    private static final String TAG = "ScreenShareControl";
    // state: 0 idle (results refused), 1 asking the user, 2 sharing, 3 failed, 4 stopped (close now)
    private static final int STATE_IDLE = 0;
    private static final int STATE_REQUESTING = 1;
    private static final int STATE_SHARING = 2;
    private static final int STATE_FAILED = 3;
    // Same error code as ScreenCaptureAssistantActivity's.
    private static final int ERROR_NOT_ALLOWED = android.R.attr.contentInsetStart;

    public static ScreenShareControl instance;

    public final AtomicInteger state = new AtomicInteger(STATE_IDLE);
    public int failedState = STATE_FAILED;
    public Observer observer;
    public MediaProjectionManager mediaProjectionManager;
    public MediaProjection mediaProjection;
    private final Context context;

    private ScreenShareControl(Context context, Observer observer) {
        this.context = context;
        this.observer = observer;
    }

    public static ScreenShareControl getInstance() {
        return instance;
    }

    /** Makes the request the current one and opens the permission activity. */
    public static ScreenShareControl start(Context context, Observer observer) {
        ScreenShareControl control = new ScreenShareControl(context.getApplicationContext(), observer);
        instance = control;
        control.updateState(STATE_REQUESTING);
        Intent intent = new Intent(context, ScreenCaptureAssistantActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return control;
    }

    /** The notification for ForegroundService; null lets the service build its default one. */
    public Notification createNotification() {
        return null;
    }

    public void updateState(int newState) {
        state.set(newState);
    }

    /** The user's answer from the permission activity. */
    public void onProjectionResult(final int resultCode, final Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            fail("MediaProjection permission denied");
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                } catch (RuntimeException e) {
                    LogWrapper.logError(TAG, "getMediaProjection error: " + e.getMessage());
                }
                if (mediaProjection == null) {
                    fail("MediaProjection not available");
                } else {
                    updateState(STATE_SHARING);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        context.bindService(new Intent(context, ForegroundService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void fail(String message) {
        updateState(failedState);
        if (observer != null) {
            observer.onError(ERROR_NOT_ALLOWED, message);
        }
    }

    public interface Observer {
        void onError(int errorCode, String message);
    }
}
