package com.solrovia.wifimaster.lib.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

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
        boolean flag = true;
        if (MoboWiFiLib.isInit && intent != null) {
            String action = intent.getAction();
            if (!action.equals("android.intent.action.BOOT_COMPLETED")) {
                if (action.equals("android.intent.action.USER_PRESENT")) {
                    List<ActivityManager.RunningServiceInfo> arraylist = ((ActivityManager) context.getSystemService("activity")).getRunningServices(30);
                    int i = 0;
                    while (true) {
                        if (i < arraylist.size()) {
                            if (((ActivityManager.RunningServiceInfo) arraylist.get(i)).service.getClassName().toString().equals(WMService.class.getName())) {
                                break;
                            }
                            i++;
                        } else {
                            flag = false;
                            break;
                        }
                    }
                    if (!flag) {
                        context.startService(new Intent(context, WMService.class));
                        return;
                    }
                    return;
                }
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    NetworkInfo networkinfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                    if (networkinfo == null || networkinfo.getType() != 1) {
                        EventDispatcher.fireEvent(EventType.WIFI_DISCONNECTED);
                    } else if (networkinfo.isConnected()) {
                        EventDispatcher.fireEvent(EventType.WIFI_CONNECTED);
                    } else {
                        EventDispatcher.fireEvent(EventType.WIFI_DISCONNECTED);
                    }
                } else if ("com.solrovia.wifimaster.lib.intent.action.FULL_VERSION_INSTALL".equals(action)) {
                    String s = intent.getStringExtra("full_version_code_key");
                    if (!TextUtils.isEmpty(s)) {
                        if (s.indexOf('/') >= 0 || s.indexOf(File.separatorChar) >= 0) {
                            FullVersionUtils.showToast(R.string.mobowifi_full_edition_install_fail, 0);
                            return;
                        }
                        File file = new File(Config.appsDir, (new StringBuilder("com.solrovia.wifimaster.lib_")).append(s).append(".apk").toString());
                        if (file.exists()) {
                            boolean flag1;
                            try {
                                String s1 = file.getAbsolutePath();
                                if (FullVersionUtils.getArchiveInfo(MoboWiFiLib.mCtx, s1) != null) {
                                    flag1 = true;
                                } else {
                                    flag1 = false;
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                flag1 = false;
                            }
                            if (flag1) {
                                FullVersionUtils.installApk(MoboWiFiLib.mCtx, file);
                                return;
                            }
                            FullVersionUtils.showToast(R.string.mobowifi_full_edition_install_fail, 0);
                            file.delete();
                            return;
                        }
                        FullVersionUtils.showToast(R.string.mobowifi_full_edition_install_fail, 0);
                        return;
                    }
                }
            }
        }
    }
}
