/*
 * A View used only as a video render sink: it wraps the SurfaceTexture it is given in a Surface
 * and hands that out through getSurface. setNative stores a native handle under its own lock and
 * treats a zero handle as the signal to Release, which frees the Surface. finalize also calls
 * Release. Status and listener are swapped under mLock, separate from the native lock.
 */
package org.webrtc.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;

import com.alivc.rtc.loader.NativeLibraryLoader;
import com.alivc.rtc.log.LogWrapper;

import org.webrtc.model.SophonViewStatus;

public class SophonSurfaceTextureFakeView extends View implements IVideoRenderSink {
    private static final String TAG = "SophonSurfaceTextureFakeView";

    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;
    private SophonViewStatus sophonViewStatus;
    private SophonSurfaceChange surfaceChange;
    private int mWidth = 0;
    private int mHeight = 0;

    private final Object mLock = new Object();
    private final Object mNativeLock = new Object();
    private boolean isCreate;
    private long mNative = 0;


    public SophonSurfaceTextureFakeView(Context context, SurfaceTexture surfaceTexture) {
        super(context);
        if (!NativeLibraryLoader.loaded) {
            // Loads the native library, unless NativeLibraryLoader has already marked it loaded,
            // before the Surface is built.
            NativeLibraryLoader.load(context, "");
        }
        this.mSurfaceTexture = surfaceTexture;
        this.mSurface = new Surface(surfaceTexture);
        LogWrapper.logInfo(TAG, "[SophonSurfaceTextureFakeView:" + this + "] ctor");
    }

    private void setNative(long nativeHandle) {
        synchronized (this.mNativeLock) {
            this.mNative = nativeHandle;
        }

        // Release runs outside mNativeLock, after the handle is already zero.
        if (nativeHandle == 0L) {
            LogWrapper.logInfo(TAG, "[SophonSurfaceTextureFakeView:" + this + "] setNative:0");
            this.Release();
        }

    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        this.Release();
    }

    @Override
    public Surface getSurface() {
        return this.mSurface;
    }

    public void Release() {
        try {
            if (this.mSurface != null) {
                this.mSurface.release();
                // Nulled so a repeat Release, such as from finalize after setNative(0), skips the
                // already released Surface.
                this.mSurface = null;
            }

            // Only the reference is dropped; release() is not called on the SurfaceTexture here.
            this.mSurfaceTexture = null;
        } catch (Exception e) {
            // A failure during release is printed and not rethrown, so finalize and setNative
            // still return normally.
            e.printStackTrace();
        }
    }

    @Override
    public boolean isCreate() {
        return this.isCreate;
    }

    @Override
    public void setSophonViewStatus(SophonViewStatus sophonViewStatus) {
        synchronized (this.mLock) {
            this.sophonViewStatus = sophonViewStatus;
        }
    }

    @Override
    public void setListener(SophonSurfaceChange surfaceChange) {
        synchronized (this.mLock) {
            this.surfaceChange = surfaceChange;
        }
    }

    @Override
    public void removeListener() {
        synchronized (this.mLock) {
            if (this.surfaceChange != null) {
                this.surfaceChange = null;
            }
        }
    }
}
