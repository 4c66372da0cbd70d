/*
 * Builds an android.opengl.EGLContext around a native context handle passed as a long, using
 * reflection, and returns null without trying on SDK 30 and above. A first pass logs the declared
 * constructors and makes them accessible. When the class declares none, it uses the superclass's
 * constructors instead, and that fallback decides which of two construction paths the second pass
 * takes. Every reflective failure is logged and swallowed, so callers get null instead of an
 * exception.
 */
package com.alivc.rtc.internal;

import android.opengl.EGLContext;
import android.os.Build;

import com.aliyun.aio.keep.CalledByNative;

import com.alivc.rtc.log.LogWrapper;

import java.lang.reflect.Constructor;

@CalledByNative
public class AliRtcEGLContext {
    static final String TAG = "AliRtcEGLContext";
    private static final int ACCESSIBLE_SDK_VERSION = 30;

    public static EGLContext createEGLContext(long context) {
        if (android.os.Build.VERSION.SDK_INT < ACCESSIBLE_SDK_VERSION) {
            EGLContext eglContext = null;

            Class b = null;
            boolean isReal = false;
            try {
                b = Class.forName("android.opengl.EGLContext");
                LogWrapper.logInfo(TAG, "context_cassz :" + b.toString() + " c:" + b.hashCode());

                Constructor[] declaredConstructorsArray = b.getDeclaredConstructors();
                LogWrapper.logInfo(TAG, "create func count:" + declaredConstructorsArray.length);

                // No constructors on the class itself: fall back to the superclass ones
                if (declaredConstructorsArray.length == 0) {
                    // isReal is set only here, so it is true exactly when the class itself
                    // declared zero constructors.
                    Class cs = b.getSuperclass();
                    declaredConstructorsArray = cs.getDeclaredConstructors();
                    LogWrapper.logInfo(TAG, "supert create func count:" + declaredConstructorsArray.length + " feilds:" + cs.getDeclaredFields().length);
                    isReal = true;
                }

                for (Constructor method : declaredConstructorsArray) {
                    method.setAccessible(true);
                    LogWrapper.logInfo(TAG, "create func:" + method.toString());
                }

            } catch (Exception e) {
                LogWrapper.logInfo(TAG, "get all create  func ex:" + e.getMessage());
            }

            try {

                // If forName failed, b is null and isReal is still false, so this branch runs and
                // b is never dereferenced.
                if (!isReal) {
                    eglContext = (EGLContext) ReflectiveInvoker.forClass(android.opengl.EGLContext.class).withArguments(new Object[]{
                            context}).newInstance();
                } else {
                    Constructor c = b.getDeclaredConstructor(long.class);
                    c.setAccessible(true);
                    Object o = c.newInstance(context);
                    eglContext = (EGLContext) o;
                }

            } catch (Exception e) {
                LogWrapper.logInfo(TAG, "EGLContext create use LONG ex:" + e.getMessage());
            }
            return eglContext;
        }
        return null;
    }
}
