/*
 * Static one-call wrappers around Android notification, job, broadcast, audio focus and autofill
 * APIs, each passing its arguments straight to the platform call. The fixed "alirtc_push" id links
 * createAlirtcChannel to setAlirtcChannelId.
 */
package media.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewStructure;

import io.flutter.embedding.android.FlutterView;

public abstract class NotificationAudioCompat {

  public static void markAutofillImportant(FlutterView view) {
    view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
  }

  public static void warmUp() {}

  /**
   * The id and the visible name are both "alirtc_push". Notifications tagged by setAlirtcChannelId
   * appear only after this channel is registered with NotificationManager.
   */
  public static NotificationChannel createAlirtcChannel() {
    return new NotificationChannel(
        "alirtc_push", "alirtc_push", NotificationManager.IMPORTANCE_HIGH);
  }

  /**
   * Arguments arrive importance first and are reordered to the constructor's id, name, importance.
   */
  public static NotificationChannel createNotificationChannel(int importance, String id, String name) {
    return new NotificationChannel(id, name, importance);
  }

  public static Intent registerReceiverNotExported(
      Context ctx, BroadcastReceiver receiver, IntentFilter filter) {
    // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver. The return
    // value is a sticky intent matching the filter, or null.
    return ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  public static AudioFocusRequest.Builder newAudioFocusBuilder(int focusGain) {
    return new AudioFocusRequest.Builder(focusGain);
  }

  /**
   * Starts from the settings of an existing request, so callers can change only what differs.
   */
  public static AudioFocusRequest.Builder newAudioFocusBuilderFrom(AudioFocusRequest request) {
    return new AudioFocusRequest.Builder(request);
  }

  public static void noOp() {}

  public static void setAlirtcChannelId(Notification.Builder builder) {
    builder.setChannelId("alirtc_push");
  }

  public static void requireStorageNotLow(JobInfo.Builder builder) {
    builder.setRequiresStorageNotLow(true);
  }

  public static void abandonFocus(AudioManager manager, AudioFocusRequest request) {
    // The request passed here must be the same one that was used to gain focus.
    manager.abandonAudioFocusRequest(request);
  }

  public static void setAutofillTypeText(ViewStructure structure) {
    structure.setAutofillType(View.AUTOFILL_TYPE_TEXT);
  }
}
