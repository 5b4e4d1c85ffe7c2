/*
 * Runs one Wi-Fi scan on its own thread and reports to an optional ScanCallback. start() spawns a
 * thread that executes run(), which checks the radio state through the shared WifiConnector and
 * hands back either the scan list or a failure. Call setCallback before start(), because the
 * worker thread reads the field.
 */
package com.solrovia.wifimaster.lib.password;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.solrovia.wifimaster.lib.wifiscan.callback.ScanCallback;

import java.util.List;

public final class WifiScanTask implements Runnable {
    private WifiConnector connector;
    private ScanCallback callback;

    public WifiScanTask(Context context) {
        this.connector = WifiConnector.getInstance(context);
    }

    public final void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public final void run() {
        try {
            // There are three outcomes. Disabled fails at once, enabled scans, and any state that
            // is neither also counts as failure.
            if (this.connector.isWifiDisabled()) {
                if (this.callback != null) {
                    this.callback.onFailure();
                    return;
                }
                return;
            } else if (this.connector.isWifiEnabled()) {
                this.connector.enableWifi(true);
                this.connector.getWifiManager().startScan();
                // Results are read right after startScan on the same thread, so the list is
                // whatever the WifiManager holds at that moment. A null or empty list is reported
                // as failure.
                List<ScanResult> results = this.connector.getWifiManager().getScanResults();
                if (this.callback == null) {
                    return;
                }
                if (results == null || results.size() <= 0) {
                    this.callback.onFailure();
                    return;
                } else {
                    this.callback.onResults(results);
                    return;
                }
            } else {
                if (this.callback != null) {
                    this.callback.onFailure();
                }
                return;
            }
        } catch (Exception e) {
            if (this.callback != null) {
                this.callback.onFailure();
            }
        }
    }

    public final void start() {
        Thread thread = new Thread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.setName("WIFI_SCAN");
        thread.start();
    }
}
