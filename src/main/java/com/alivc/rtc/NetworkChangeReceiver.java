/*
 * Process-wide singleton that watches connectivity broadcasts, sorts the active network into a
 * NetworkType and tells registered observers when that type changes. start reads the current state
 * right away and then registers for connectivity broadcasts; each later broadcast reads the active
 * network again through updateNetworkState. Observers are stored under an increasing id from
 * addObserver and removed by that id. Notifications fire only when the type changes, with an
 * availability callback first whenever availability also changes.
 */
package com.alivc.rtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

import com.alivc.rtc.log.LogWrapper;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String logTag = "e";

    /**
     * Last classified type. It starts as UNKNOWN, which counts as unavailable, so the first real
     * connection reports both an availability change and the new type.
     */
    private  NetworkType networkType = NetworkType.NetworkType_UNKNOWN;
    private volatile boolean started = false;
    /**
     * Incremented before use, so the first id handed out is 1 and 0 is never returned.
     */
    private volatile long observerId = 0;
    private final Map<Long, NetworkObserver> observers = new HashMap<>();

    public enum NetworkType {
        NetworkType_UNKNOWN,
        NetworkType_ETHERNET,
        NetworkType_WIFI,
        NetworkType_2G,
        NetworkType_4G,
        NetworkType_3G,
        NetworkType_5G,
        NetworkType_UNKNOWN_CELLULAR,
        NetworkType_BLUETOOTH,
        NetworkType_NONE;
    }

    public interface NetworkObserver {
        void onNetworkTypeChanged(NetworkInfo networkInfo, NetworkType type);
        void onNetworkAvailableChanged(NetworkInfo networkInfo, boolean available);
    }

    private static NetworkChangeReceiver.NetworkType classifyNetworkType(final NetworkInfo networkInfo) {
        // A null info, or a network that is neither connected nor connecting, counts as NONE
        // before the transport type is looked at.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return NetworkType.NetworkType_NONE;
        }

        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkType.NetworkType_4G;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NetworkType.NetworkType_5G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return NetworkType.NetworkType_3G;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkType.NetworkType_2G;
                    // Mobile subtypes not listed above map to UNKNOWN_CELLULAR.
                    default:
                        return NetworkType.NetworkType_UNKNOWN_CELLULAR;
                }
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NetworkType_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NetworkType_WIFI;
            // WiMAX is put in the 4G class together with LTE.
            case ConnectivityManager.TYPE_WIMAX:
                return NetworkType.NetworkType_4G;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return NetworkType.NetworkType_BLUETOOTH;
            default:
                return NetworkType.NetworkType_UNKNOWN;
        }
    }

    /**
     * The holder class is initialised on first access, so the instance is created lazily and only
     * once.
     */
    public static class SingletonHolder {
        private static final NetworkChangeReceiver instance = new NetworkChangeReceiver();

        public static NetworkChangeReceiver getInstance() {
            return instance;
        }
    }

    public static NetworkChangeReceiver getInstance() {
        return SingletonHolder.getInstance();
    }

    public long addObserver(NetworkObserver observer) {
        synchronized (observers) {
            observerId++;
            LogWrapper.logDebug(logTag, "AddObserver with id " + observerId);
            observers.put(observerId, observer);
            return observerId;
        }
    }

    /**
     * Returns false for an id that was never issued or was already removed, so removing the same
     * id twice does nothing.
     */
    public boolean removeObserver(long id) {
        synchronized (observers) {
            if (!observers.containsKey(id)) {
                LogWrapper.logDebug(logTag, "Can not found observer for remove with id " + id);
                return false;
            }

            LogWrapper.logDebug(logTag, "RemoveObserver with id " + id);
            observers.remove(id);
        }

        return true;
    }

    /**
     * Synchronized with stop. A null context fails without changing state, and a registration
     * failure leaves started false, so a later call tries again.
     */
    public synchronized boolean start(Context context) {
        if (started)
            return true;

        if(context == null)
             return false;

        LogWrapper.logDebug(logTag, "Start");
        // State is read before registering, so observers learn the current type even if
        // registration then throws.
        updateNetworkState(context);

        // filter of network changes
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION); 
        try {
            context.registerReceiver(NetworkChangeReceiver.this, filter);
            started = true;
            return true;
        } catch(Throwable e) {
            LogWrapper.logError(logTag, "Start receiver network callback error " + e);
        }
        return false;
    }

    private static boolean isNetworkAvailable(NetworkType type) {
        // UNKNOWN counts as unavailable along with NONE; every other type, BLUETOOTH included,
        // counts as available.
        return type != NetworkType.NetworkType_NONE && type != NetworkType.NetworkType_UNKNOWN;
    }

    private void updateNetworkState(Context context) {
        ConnectivityManager conn = null;
        NetworkInfo networkInfo = null;
        try {
            conn = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
            networkInfo = conn.getActiveNetworkInfo();
        } catch (Throwable e) {
            LogWrapper.logError(logTag, "update network state error " + e);
            return;
        }

        NetworkType type = classifyNetworkType(networkInfo);
        // Example: going from WIFI to NONE gives old true and available false, so each observer
        // gets onNetworkAvailableChanged(false) and then onNetworkTypeChanged(NONE). Going from
        // WIFI to 4G keeps availability the same and sends only the type callback.
        if (type != networkType) {
            boolean old = isNetworkAvailable(networkType);
            boolean available = isNetworkAvailable(type);
            LogWrapper.logDebug(logTag, "network state change available(" + old + "->" + available + "), type(" + networkType + "->" + type + ")");
            networkType = type;

            // Callbacks run while the observers lock is held, so an observer that adds or removes
            // an observer from inside a callback re-enters the lock; the loop walks a copy, so
            // such a change takes effect from the next notification.
            synchronized (observers) {
                for (Map.Entry<Long, NetworkObserver> entry : new HashMap<>(observers).entrySet()) {
                    if(entry.getValue() == null)
                        continue;
                    if(old != available) {
                        entry.getValue().onNetworkAvailableChanged(networkInfo, available);
                    }
                    entry.getValue().onNetworkTypeChanged(networkInfo, networkType);
                }

            }
        }
    }

    /**
     * Unregister errors are logged and started is still cleared, so a later start registers again.
     */
    public synchronized void stop(Context context) {
        if(!started || context == null)
            return;

        LogWrapper.logDebug(logTag, "Stop");
        try {
            context.unregisterReceiver(NetworkChangeReceiver.this);
        } catch (Exception e) {
            LogWrapper.logError(logTag, "unregisterReceiver error " + e);
        }
        started = false;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        updateNetworkState(context);
    }
}
