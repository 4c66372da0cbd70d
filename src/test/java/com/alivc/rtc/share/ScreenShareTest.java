/*
 * Drives the screen-share permission flow. ScreenShareControl.start creates a static control and
 * launches ScreenCaptureAssistantActivity, which asks for a screen-capture intent with request
 * code 1001. Refusals and failures go to the callback as a code and a message, and the control's
 * state moves to failedState. The tests also check that ForegroundService posts a sticky
 * notification with id 17 on the "alirtc_push" channel, whether it is started or bound. The shared
 * instance is cleared after each test.
 */
package com.alivc.rtc.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {
    /**
     * Error code expected in every reported failure; the tests build whole callback strings from
     * it.
     */
    private static final int REFUSED = android.R.attr.contentInsetStart;
    private Application app;
    /**
     * Each callback call is stored as "code message", so a test can compare the full, ordered list
     * of failures.
     */
    private final List<String> errors = new ArrayList<>();
    private ScreenShareControl control;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // start both creates the shared control and launches the assistant, which openAssistant
        // later picks up from the application's started-activity queue.
        control = ScreenShareControl.start(app, (code, msg) -> errors.add(code + " " + msg));
    }

    @After
    public void tearDown() {
        // Dropping the static instance makes the next setUp build a fresh control.
        ScreenShareControl.instance = null;
    }

    private ScreenCaptureAssistantActivity openAssistant() {
        // Takes the intent that start fired and builds the activity with it, which runs onCreate
        // and so the permission request.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ScreenCaptureAssistantActivity.class, started).create().get();
    }

    private static ShadowActivity.IntentForResult asked(Activity a) {
        ShadowActivity.IntentForResult r;
        // Skips results requested with other codes. Returns the first one with code 1001, or null
        // once the queue is empty.
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null && r.requestCode != 1001) {
        }
        return r;
    }

    @Test
    public void assistantAsksForProjectionAndReportsRefusal() {
        // Peeks instead of consuming, so openAssistant can still take this intent later.
        Intent started = shadowOf(app).peekNextStartedActivity();
        assertEquals(ScreenCaptureAssistantActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ScreenCaptureAssistantActivity a = openAssistant();
        ShadowActivity.IntentForResult req = asked(a);
        assertEquals(1001, req.requestCode);
        Intent expected = app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        assertTrue(expected.filterEquals(req.intent));
        assertNotNull(control.mediaProjectionManager);
        // Once the request is made, the control holds the projection manager and its state reads
        // 1.
        assertEquals(1, control.state.get());

        // A cancelled result is reported as denied, moves the control to its failed state and
        // finishes the assistant.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(REFUSED + " MediaProjection permission denied"), errors);
        assertEquals(control.failedState, control.state.get());
        assertTrue(a.isFinishing());
    }

    @Test
    public void foregroundServicePostsOnAlirtcChannel() {
        // Starts the service with no flags and start id 1.
        ServiceController<ForegroundService> c = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(17);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("alirtc_push").getImportance());
        assertEquals("alirtc_push", nm.getNotificationChannel("alirtc_push").getName().toString());
        assertEquals("alirtc_push", n.getChannelId());
        ShadowService s = shadowOf(c.get());
        assertSame(n, s.getLastForegroundNotification());
        assertEquals(17, s.getLastForegroundNotificationId());
        // Both flags must be set; masking checks them together while ignoring any other flags.
        int sticky = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        assertEquals(sticky, n.flags & sticky);
        assertNotNull(n.contentIntent);
    }

    @Test
    public void boundServiceGoesForegroundAndLeavesOnDestroy() {
        // Binding without a start command still moves the service to the foreground on the same
        // channel.
        ServiceController<ForegroundService> c = Robolectric.buildService(ForegroundService.class).create().bind();
        ShadowService s = shadowOf(c.get());
        assertEquals("alirtc_push", s.getLastForegroundNotification().getChannelId());
        c.destroy();
        assertTrue(s.isForegroundStopped());
        assertTrue(s.getNotificationShouldRemoved());
    }

    @Test
    public void grantedResultWithoutProjectionFails() {
        ScreenCaptureAssistantActivity a = openAssistant();
        ShadowActivity.IntentForResult req = asked(a);
        // RESULT_OK with null data is treated the same as a refusal.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertEquals(List.of(REFUSED + " MediaProjection permission denied"), errors);
        errors.clear();
        // Granted with data: the service is bound, but this platform hands out no projection.
        control.onProjectionResult(Activity.RESULT_OK, new Intent());
        // Binding and its connection callback run on the main looper, so the looper is drained
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(List.of(REFUSED + " MediaProjection not available"), errors);
        assertNull(control.mediaProjection);
    }

    @Test
    public void assistantRefusesResultsItCannotTake() {
        String notAllowed = REFUSED + " MediaProjectionPermissionActivity not allow";
        ScreenCaptureAssistantActivity a = openAssistant();
        // Code 7 is not the code the assistant asked with, so the result is refused and the
        // activity finishes.
        a.onActivityResult(7, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(notAllowed), errors);
        assertTrue(a.isFinishing());
        // With state 0, an assistant built without start's intent gets a matching code and is
        // still refused, and the control ends in failedState.
        control.updateState(0);
        a = Robolectric.buildActivity(ScreenCaptureAssistantActivity.class).create().get();
        a.onActivityResult(1001, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(notAllowed, notAllowed), errors);
        assertEquals(control.failedState, control.state.get());
    }

    @Test
    public void assistantClosesWithoutAskingWhenShareIsOverOrGone() {
        // In state 4 a newly opened assistant finishes at once and never asks for capture.
        control.updateState(4);
        ScreenCaptureAssistantActivity a = openAssistant();
        assertTrue(a.isFinishing());
        assertNull(asked(a));
        // With no control at all, the assistant also closes without asking, and neither case
        // reports an error.
        ScreenShareControl.instance = null;
        a = Robolectric.buildActivity(ScreenCaptureAssistantActivity.class).create().get();
        assertTrue(a.isFinishing());
        assertNull(asked(a));
        assertEquals(List.of(), errors);
    }
}
