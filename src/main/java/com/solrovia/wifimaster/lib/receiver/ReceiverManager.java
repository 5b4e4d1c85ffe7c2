/*
 * Registers two runtime receivers on the library context, once per context: CommonReceiver for
 * unlock and connectivity changes, and WiFiStateReceiver for Wi-Fi and supplicant state changes.
 * Callers may call the synchronized static register as often as they like.
 */
package com.solrovia.wifimaster.lib.receiver;

import android.content.Context;
import android.content.IntentFilter;

import com.solrovia.wifimaster.lib.MoboWiFiLib;

/**
 * Registers the library's receivers on MoboWiFiLib.mCtx for the system broadcasts they handle.
 * BOOT_COMPLETED and the explicit FULL_VERSION_INSTALL broadcast reach CommonReceiver through the
 * manifest.
 */
public final class ReceiverManager {

    /**
     * The context the receivers are registered on, so a repeated init does not register them twice.
     */
    private static Context registeredContext;

    public static synchronized void register() {
        Context ctx = MoboWiFiLib.mCtx;
        // Nothing happens before MoboWiFiLib.mCtx is set. A different context object registers
        // both receivers again, on that context.
        if (ctx == null || ctx == registeredContext) {
            return;
        }
        // Recorded before registering, so any later call with the same context returns at the
        // guard above.
        registeredContext = ctx;

        IntentFilter commonFilter = new IntentFilter();
        commonFilter.addAction("android.intent.action.USER_PRESENT");
        commonFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        ctx.registerReceiver(new CommonReceiver(), commonFilter);

        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        wifiFilter.addAction("android.net.wifi.STATE_CHANGE");
        wifiFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        ctx.registerReceiver(new WiFiStateReceiver(), wifiFilter);
    }
}
