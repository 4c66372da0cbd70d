/*
 * Launches the system screen-capture consent screen on behalf of the shared ScreenShareControl and
 * hands the user's answer back to it. onCreate reads the control's static instance, skips the work
 * when none exists or its state is 4, and otherwise starts the consent intent with request code
 * 1001. onActivityResult forwards a matching result. Any failure marks the control failed and
 * reports the error to its observer.
 */
package com.alivc.rtc.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.Window;

import com.alivc.rtc.log.LogWrapper;

import java.lang.ref.WeakReference;

public class ScreenCaptureAssistantActivity extends Activity {
	final String TAG = "ScreenCaptureAssistantActivity";
	/**
	 * Held weakly, so get() can return null and each use checks for that.
	 */
	public WeakReference<ScreenShareControl> controlRef;

	private void finishWithError(int errCode, String errMsg){
		ScreenShareControl screenShareTool = controlRef.get();
		if (screenShareTool != null) {
			screenShareTool.updateState(screenShareTool.failedState);
			if (screenShareTool.observer != null) {
				screenShareTool.observer.onError(errCode, errMsg);
			}
		}
		controlRef = null;
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ScreenShareControl screenShareTool = controlRef.get();
		if (requestCode == 1001) {
			// A result is forwarded only for request 1001, a live control and a state other than
			// 0; every other case goes to finishWithError.
			if (screenShareTool != null && screenShareTool.state.get() != 0) {
				screenShareTool.onProjectionResult(resultCode, data);
			}else{
				finishWithError(android.R.attr.contentInsetStart, "MediaProjectionPermissionActivity not allow");
				LogWrapper.logError(TAG, "Unknown request code: " + requestCode);
			}
		}else{
			finishWithError(android.R.attr.contentInsetStart, "MediaProjectionPermissionActivity not allow");
			LogWrapper.logError(TAG, "Unknown request code: " + requestCode);
		}
		// The reference is cleared and the activity finished on every path, including after
		// finishWithError has already done the same.
		controlRef = null;
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenShareControl screenShareTool = ScreenShareControl.instance;
		if (screenShareTool == null) {
			LogWrapper.logError(TAG, "ScreenCaptureAssistantActivity onCreate shareControl = null");

			finish();
			return;
		}

		if (screenShareTool.state.get() == 4) {
			finish();
			return;
		}
		controlRef = new WeakReference(screenShareTool);

		// The manager is cached on the control, so later launches reuse it.
		if (screenShareTool.mediaProjectionManager == null) {
			screenShareTool.mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		}
		if (screenShareTool.mediaProjectionManager != null) {

			try {
				startActivityForResult(screenShareTool.mediaProjectionManager.createScreenCaptureIntent(), 1001);
			} catch (ActivityNotFoundException e) {
				LogWrapper.logError(TAG, "ScreenCaptureAssistantActivity onCreate MediaProjectionPermissionActivity not exist");
				// A missing consent activity and any other launch failure both end in the failed
				// state, with the observer notified.
				finishWithError(android.R.attr.contentInsetStart, "MediaProjectionPermissionActivity not exist");
			} catch (Exception e) {
				LogWrapper.logError(TAG, "ScreenCaptureAssistantActivity onCreate startActivityForResult error");
				finishWithError(android.R.attr.contentInsetStart, "startActivityForResult");
			}
		} else {

			LogWrapper.logError(TAG, "ScreenCaptureAssistantActivity onCreate mMediaProjectManager = null");

		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
