/*
 * Collects device facts for reporting: the network access type, carrier name, CPU name, screen
 * pixels and total memory. Each static method reads one Android system service, resource or /proc
 * file and keeps no state.
 */
package com.alivc.rtc;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** Device facts for the OS info report. */
public class DeviceInfoUtils {
    /** "wifi", the mobile subtype (e.g. "LTE"), another network's type name, or "none". */
    public static String getNetworkAccessType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when no network is active, and the check below maps
        // that case to "none".
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Mobile connections report their subtype name, and other non-wifi links such as ethernet
        // report their type name.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service yields an empty string instead of a NullPointerException.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    /** The CPU's name from /proc/cpuinfo, else the hardware name. */
    public static String getCpuType() {
        // try-with-resources closes the reader on every path, including the early return.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Whichever of the two keys appears first in the file wins.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    // For example, "model name : Foo" becomes "Foo", while a line without a colon
                    // gives indexOf -1 and substring(0) keeps the whole line.
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            // fall through to the build's hardware name
        }
        // This line is reached on an IOException or when neither key is present.
        return Build.HARDWARE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Total memory in bytes. */
    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // totalMem is filled by getMemoryInfo and is measured in bytes.
        return info.totalMem;
    }
}
