/*
 * Checks whether the running process, identified by its own pid and uid, has been granted the
 * named permission.
 */
package org.webrtc.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionChecker {
    /** Whether this process holds permission. */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
