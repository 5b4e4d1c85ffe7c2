/*
 * Callback that receives either a list of Wi-Fi scan results or a failure signal.
 */
package com.solrovia.wifimaster.lib.wifiscan.callback;

import android.net.wifi.ScanResult;

import java.util.List;

public interface ScanCallback {
    void onFailure();

    void onResults(List<ScanResult> list);
}
