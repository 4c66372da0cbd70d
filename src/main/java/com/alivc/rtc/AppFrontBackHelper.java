package com.alivc.rtc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app goes to the foreground or the background, by counting started activities:
 * onFront when the count goes from 0 to 1, onBack when it drops to 0.
 */
public class AppFrontBackHelper {
    private OnAppStatusListener listener;
    private int startedActivities = 0;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            // Only the step from 0 to 1 reports onFront. Activities started while one is already
            // visible change only the count.
            if (++startedActivities == 1) {
                listener.onFront();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // An activity started before binding was not counted; its stop still means the app
            // went to the back.
            if (startedActivities > 0) {
                startedActivities--;
            }
            // Checked after the decrement, so each stop that leaves or finds the count at 0
            // reports onBack.
            if (startedActivities == 0) {
                listener.onBack();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public void bindApplication(Application application, OnAppStatusListener listener) {
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public void unBindApplication(Application application) {
        // The count is not reset, so a later bind starts from its current value rather than from
        // 0.
        application.unregisterActivityLifecycleCallbacks(callbacks);
    }

    public interface OnAppStatusListener {
        void onBack();

        void onFront();
    }
}
