package com.solrovia.wifimaster.lib.password;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.solrovia.wifimaster.lib.wifiscan.callback.ScanCallback;

import java.util.List;

public final class WifiScanTask implements Runnable {
    private WifiConnector connector;
    private ScanCallback helper;

    public WifiScanTask(Context context) {
        this.connector = WifiConnector.getInstance(context);
    }

    public final void setCallback(ScanCallback callback) {
        this.helper = callback;
    }

    public final void run() {
        try {
            if (this.connector.isWifiDisabled()) {
                if (this.helper != null) {
                    this.helper.onFailure();
                    return;
                }
                return;
            } else if (this.connector.isWifiEnabled()) {
                this.connector.enableWifi(true);
                this.connector.getWifiManager().startScan();
                List<ScanResult> results = this.connector.getWifiManager().getScanResults();
                if (this.helper == null) {
                    return;
                }
                if (results == null || results.size() <= 0) {
                    this.helper.onFailure();
                    return;
                } else {
                    this.helper.onResults(results);
                    return;
                }
            } else {
                if (this.helper != null) {
                    this.helper.onFailure();
                }
                return;
            }
        } catch (Exception e) {
            if (this.helper != null) {
                this.helper.onFailure();
            }
        }
    }

    public final void start() {
        Thread mThread = new Thread(this);
        mThread.setPriority(Thread.MAX_PRIORITY);
        mThread.setName("WIFI_SCAN");
        mThread.start();
    }
}
