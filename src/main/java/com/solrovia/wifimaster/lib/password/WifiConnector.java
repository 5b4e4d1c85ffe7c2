package com.solrovia.wifimaster.lib.password;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.connect.cache.ConnectCache;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.db.WifiInfoDao;
import com.solrovia.wifimaster.lib.requestor.ApiUrls;
import com.solrovia.wifimaster.lib.requestor.HttpRequestor;
import com.solrovia.wifimaster.lib.requestor.JsonRequestor;
import com.solrovia.wifimaster.lib.requestor.RequestTask;
import com.solrovia.wifimaster.lib.util.ThreadHelper;
import com.solrovia.wifimaster.lib.wifiscan.callback.ResultCallback;
import com.solrovia.wifimaster.lib.wifiscan.callback.ScanCallback;
import com.wifi.support.core.model.ApInfo;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's single access to the Wi-Fi device: state, scans, saved configurations, joining and
 * the key query for scanned access points.
 */
public final class WifiConnector {
    private static WifiConnector instance;

    private final Context context;
    private final WifiManager wifiManager;
    /**
     * The access point last joined through connectNetwork or connectDefault, with its list type.
     */
    private AccessPoint currentNetwork;
    /**
     * The access point whose join is counted when the device reports it connected; null once it is.
     */
    private AccessPoint joining;
    /**
     * SSID of the connection still being set up; null once the screen has its result.
     */
    private String ssid;

    private WifiConnector(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * One instance per application context; a new application context (a new process or test)
     * gets a new one.
     */
    public static synchronized WifiConnector getInstance(Context ctx) {
        Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (instance == null || instance.context != appContext) {
            instance = new WifiConnector(appContext);
        }
        return instance;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean isWifiDisabled() {
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED;
    }

    public boolean enableWifi(boolean enable) {
        return wifiManager.setWifiEnabled(enable);
    }

    /**
     * The hotspot calls are hidden platform API; where they are missing the hotspot counts as off.
     */
    public boolean isWifiApEnabled() {
        try {
            return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    public void disableWifiAp() {
        try {
            WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(wifiManager, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current connection as the system reports it, placeholders included; null without
     * connection info.
     */
    public AccessPoint getConnectedNetwork() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        AccessPoint ap = new AccessPoint();
        ap.setSsid(unquote(info.getSSID()));
        if (info.getBSSID() != null) {
            ap.setBssid(info.getBSSID().toUpperCase());
        }
        ap.setRssi(info.getRssi());
        ap.setNetworkId(info.getNetworkId());
        return ap;
    }

    /**
     * The access point being joined (pending SSID) or joined through this connector; otherwise the
     * connected network as type 3, with the key type of its saved configuration, when it has one;
     * otherwise null.
     */
    public AccessPoint getCurrentNetwork() {
        AccessPoint connected = getConnectedNetwork();
        boolean joined = connected != null && connected.getNetworkId() != -1;
        if (currentNetwork != null) {
            String name = joined ? connected.getSsid() : ssid;
            if (TextUtils.equals(currentNetwork.getSsid(), name)) {
                return currentNetwork;
            }
        }
        WifiConfiguration saved = joined ? getConfiguredNetworkMap().get(connected.getSsid()) : null;
        if (saved != null) {
            connected.setType(3);
            connected.setKeyTypeCode(String.valueOf(getKeyType(saved)));
            return connected;
        }
        return null;
    }

    /**
     * 0 open, 1 WEP, 2 WPA/WPA2-PSK, 3 EAP, as ThreadHelper.getScanKeyType gives for a scan result.
     */
    private static int getKeyType(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 2;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 3;
        }
        return config.wepKeys[0] != null ? 1 : 0;
    }

    public Map<String, WifiConfiguration> getConfiguredNetworkMap() {
        Map<String, WifiConfiguration> map = new HashMap<String, WifiConfiguration>();
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                map.put(unquote(config.SSID), config);
            }
        }
        return map;
    }

    public void startTask(ScanCallback callback) {
        WifiScanTask task = new WifiScanTask(context);
        task.setCallback(callback);
        task.start();
    }

    /**
     * Joins through the saved configuration of the SSID when there is one, otherwise with the
     * item's first key.
     */
    public boolean connectNetwork(AccessPoint ap) {
        WifiConfiguration saved = getConfiguredNetworkMap().get(ap.getSsid());
        if (saved == null) {
            return connectDefault(ap);
        }
        boolean success = wifiManager.enableNetwork(saved.networkId, true);
        wifiManager.reconnect();
        return onJoined(ap, success);
    }

    /**
     * Joins with the item's first key through a new configuration, whatever is saved.
     */
    public boolean connectDefault(AccessPoint ap) {
        String key = null;
        if (ap.getPwdList() != null && ap.getPwdList().size() > 0) {
            key = ap.getPwdList().get(0).getPwd();
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ap.getSsid() + "\"";
        if (ap.getKeyType() == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (key == null) {
            return false;
        } else if (ap.getKeyType() == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // A WEP key of 10, 26 or 58 hex digits is given raw; any other is an ASCII key.
            boolean hex = key.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}");
            config.wepKeys[0] = hex ? key : "\"" + key + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + key + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1) {
            return false;
        }
        boolean success = wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
        return onJoined(ap, success);
    }

    private boolean onJoined(AccessPoint ap, boolean success) {
        if (success) {
            currentNetwork = ap;
            joining = ap;
            ssid = ap.getSsid();
        }
        return success;
    }

    /**
     * The device reports a connection: a join started here counts once, when its SSID is the one
     * connected.
     */
    public void onConnected() {
        AccessPoint connected = getConnectedNetwork();
        if (joining != null && connected != null && TextUtils.equals(joining.getSsid(), connected.getSsid())) {
            WifiDataUtil.incrementConnectCount(joining.getNetworkKey());
            joining = null;
        }
    }

    public void removeNetwork(AccessPoint ap) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            if (TextUtils.equals(unquote(config.SSID), ap.getSsid())) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
        wifiManager.saveConfiguration();
    }

    public void disableNetwork(AccessPoint ap) {
        WifiConfiguration saved = getConfiguredNetworkMap().get(ap.getSsid());
        if (saved != null) {
            wifiManager.disableNetwork(saved.networkId);
        }
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Asks the server for shared keys of every access point in the list. Each one it knows becomes
     * type 1 with its keys and is stored so a later merge scan restores it; saved networks (type 3)
     * keep their type. The callback gets the list, or onFailure when the request fails. With
     * inCallingThread false the request is started from a background thread. The answer is applied
     * to the list on the main thread, where the list is drawn.
     */
    public void queryPasswords(Context ctx, final ConnectCache list, final ResultCallback callback,
            boolean inCallingThread) {
        final KeyQueryRequest request = new KeyQueryRequest(ctx, list);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                request.execute(new HttpRequestor.Listener() {
                    @Override
                    public void onComplete() {
                        request.apply();
                        callback.onResult(list);
                    }

                    @Override
                    public void onError(HttpRequestor requestor, int code) {
                        callback.onFailure();
                    }
                });
            }
        };
        if (inCallingThread) {
            task.run();
        } else {
            ThreadHelper.runInBackground(task);
        }
    }

    private static String unquote(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /**
     * Key query: POST aps=[{"ssid","bssid"},...]; the answer lists the known ones with their keys.
     */
    private static final class KeyQueryRequest extends JsonRequestor {
        private final ConnectCache list;
        private final Map<String, ArrayList<ApInfo>> found = new HashMap<String, ArrayList<ApInfo>>();

        KeyQueryRequest(Context context, ConnectCache list) {
            super(context, ApiUrls.getAct2Url());
            this.list = list;
            setMethod(RequestTask.HttpMethod.POST);
        }

        @Override
        protected List<NameValuePair> getParams() {
            return null;
        }

        @Override
        protected byte[] getBody() {
            try {
                JSONArray aps = new JSONArray();
                for (AccessPoint ap : list.getItems()) {
                    JSONObject item = new JSONObject();
                    item.put("ssid", ap.getSsid());
                    item.put("bssid", ap.getBssid());
                    aps.put(item);
                }
                return ("aps=" + URLEncoder.encode(aps.toString(), "UTF-8")).getBytes("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void parseJson(JSONObject result) throws Exception {
            JSONArray aps = result.optJSONArray("aps");
            if (aps == null) {
                return;
            }
            for (int i = 0; i < aps.length(); i++) {
                JSONObject item = aps.getJSONObject(i);
                AccessPoint answered = new AccessPoint();
                answered.setSsid(item.optString("ssid"));
                answered.setBssid(item.optString("bssid"));
                JSONArray keys = item.optJSONArray("keys");
                if (keys == null || keys.length() == 0) {
                    continue;
                }
                ArrayList<ApInfo> pwds = new ArrayList<ApInfo>();
                for (int k = 0; k < keys.length(); k++) {
                    pwds.add(new ApInfo(1, keys.getString(k)));
                }
                found.put(answered.getNetworkKey(), pwds);
            }
        }

        /** Gives the listed access points the keys found; run on the main thread. */
        void apply() {
            for (Map.Entry<String, ArrayList<ApInfo>> entry : found.entrySet()) {
                AccessPoint ap = list.getItemByKey(entry.getKey());
                if (ap == null) {
                    continue;
                }
                ap.mergePwdList(entry.getValue());
                if (ap.getType() != 3) {
                    ap.setType(1);
                }
                // Source 1 marks server keys; retry count 2 with keys is kept by
                // WifiInfoDao.load for a month.
                ap.setSource(1);
                ap.setRetryCount(2);
                ap.setTimestamp(System.currentTimeMillis());
                WifiInfoDao.save(ap);
            }
        }
    }
}
