/*
 * Turns Wi-Fi broadcasts into EventDispatcher events once the library is initialised: radio on/off
 * changes, connects and disconnects, and supplicant authentication errors. Connection state comes
 * from ConnectivityManager's active network, not from the broadcast extras. A successful
 * connection informs the shared WifiConnector before listeners are told.
 */
package com.solrovia.wifimaster.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.solrovia.wifimaster.lib.MoboWiFiLib;
import com.solrovia.wifimaster.lib.event.EventDispatcher;
import com.solrovia.wifimaster.lib.event.EventType;
import com.solrovia.wifimaster.lib.event.data.WifiEventData;
import com.solrovia.wifimaster.lib.password.WifiConnector;

public class WiFiStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MoboWiFiLib.isInit) {
            String action = intent.getAction();
            if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                // The raw WifiManager state code is forwarded under the key WIFI_STATE_CHANGED. A
                // missing extra is read as disabled.
                int state = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_DISABLED);
                Intent eventIntent = new Intent();
                eventIntent.putExtra("WIFI_STATE_CHANGED", state);
                EventDispatcher.fireEvent(EventType.WIFI_STATE_CHANGED, eventIntent);
            } else if (action.equals("android.net.wifi.STATE_CHANGE")) {
                NetworkInfo info = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                    EventDispatcher.fireEvent(EventType.WIFI_DISCONNECTED);
                } else if (info.isConnected()) {
                    // onConnected runs before the WIFI_CONNECTED event is fired.
                    WifiConnector.getInstance(context).onConnected();
                    EventDispatcher.fireEvent(EventType.WIFI_CONNECTED);
                } else {
                    EventDispatcher.fireEvent(EventType.WIFI_DISCONNECTED);
                }
            } else if (action.equals("android.net.wifi.supplicant.STATE_CHANGE")) {
                int error = intent.getIntExtra("supplicantError", 0);
                // Only authentication failures raise an event. Other supplicant changes, and a
                // missing error extra (read as 0), are dropped.
                if (error == WifiManager.ERROR_AUTHENTICATING) {
                    WifiEventData eventData = new WifiEventData();
                    // The access point is whatever WifiConnector reports as connected when the
                    // error arrives.
                    eventData.accessPoint = WifiConnector.getInstance(context)
                            .getConnectedNetwork();
                    Intent eventIntent = new Intent();
                    eventIntent.putExtra("SUPPLICANT_STATE_CHANGED", eventData);
                    EventDispatcher.fireEvent(EventType.AUTHENTICATING_ERROR, eventIntent);
                }
            }
        }
    }

}
