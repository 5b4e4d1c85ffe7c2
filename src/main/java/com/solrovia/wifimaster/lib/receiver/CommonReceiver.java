/*
 * Handles several system and app broadcasts, but only after MoboWiFiLib.isInit is set. Unlocking
 * the screen starts WMService if it isn't already running. Connectivity changes become Wi-Fi
 * connected or disconnected events. A full-edition install request finds a downloaded APK, checks
 * that it can be read and hands it to the installer. Boot-completed broadcasts are accepted but
 * cause no work.
 */
package com.solrovia.wifimaster.lib.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.solrovia.wifimaster.lib.MoboWiFiLib;
import com.solrovia.wifimaster.lib.R;
import com.solrovia.wifimaster.lib.event.Config;
import com.solrovia.wifimaster.lib.event.EventDispatcher;
import com.solrovia.wifimaster.lib.event.EventType;
import com.solrovia.wifimaster.lib.util.FullVersionUtils;
import com.solrovia.wifimaster.lib.service.WMService;

import java.io.File;
import java.util.List;

public class CommonReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        // Starts true and is cleared only when the search of running services ends without finding
        // WMService.
        boolean serviceRunning = true;
        if (MoboWiFiLib.isInit && intent != null) {
            String action = intent.getAction();
            if (!action.equals("android.intent.action.BOOT_COMPLETED")) {
                if (action.equals("android.intent.action.USER_PRESENT")) {
                    // Looks at up to 30 running services and stops at the first whose class name
                    // equals WMService. If the service is beyond the first 30, it counts as not
                    // running and another start is requested.
                    List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(30);
                    int i = 0;
                    while (true) {
                        if (i < services.size()) {
                            if (services.get(i).service.getClassName().equals(WMService.class.getName())) {
                                break;
                            }
                            i++;
                        } else {
                            serviceRunning = false;
                            break;
                        }
                    }
                    if (!serviceRunning) {
                        context.startService(new Intent(context, WMService.class));
                        return;
                    }
                    return;
                }
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    // A null active network and a non-Wi-Fi one both map to disconnected. A Wi-Fi
                    // network that exists but isn't connected maps to disconnected too.
                    if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                        EventDispatcher.fireEvent(EventType.WIFI_DISCONNECTED);
                    } else if (networkInfo.isConnected()) {
                        EventDispatcher.fireEvent(EventType.WIFI_CONNECTED);
                    } else {
                        EventDispatcher.fireEvent(EventType.WIFI_DISCONNECTED);
                    }
                } else if ("com.solrovia.wifimaster.lib.intent.action.FULL_VERSION_INSTALL".equals(action)) {
                    // A missing or empty version code ends the broadcast with no toast and no
                    // install.
                    String versionCode = intent.getStringExtra("full_version_code_key");
                    if (!TextUtils.isEmpty(versionCode)) {
                        // Rejects any code that contains a path separator, so the built file name
                        // stays directly inside Config.appsDir. For example 1/x is refused, while
                        // 12 leads to a file whose name ends in _12.apk.
                        if (versionCode.indexOf('/') >= 0 || versionCode.indexOf(File.separatorChar) >= 0) {
                            FullVersionUtils.showToast(R.string.mobowifi_full_edition_install_fail, Toast.LENGTH_SHORT);
                            return;
                        }
                        File file = new File(Config.appsDir, "com.solrovia.wifimaster.lib_" + versionCode + ".apk");
                        if (file.exists()) {
                            boolean valid;
                            try {
                                // The APK is installed only if getArchiveInfo can read it. A null
                                // result or an exception counts as invalid.
                                if (FullVersionUtils.getArchiveInfo(MoboWiFiLib.mCtx, file.getAbsolutePath()) != null) {
                                    valid = true;
                                } else {
                                    valid = false;
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                valid = false;
                            }
                            if (valid) {
                                FullVersionUtils.installApk(MoboWiFiLib.mCtx, file);
                                return;
                            }
                            FullVersionUtils.showToast(R.string.mobowifi_full_edition_install_fail, Toast.LENGTH_SHORT);
                            // An unreadable archive is deleted after the failure toast. A later
                            // request with the same code then finds no file and only shows the
                            // toast.
                            file.delete();
                            return;
                        }
                        FullVersionUtils.showToast(R.string.mobowifi_full_edition_install_fail, Toast.LENGTH_SHORT);
                        return;
                    }
                }
            }
        }
    }
}
