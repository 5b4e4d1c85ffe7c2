package com.solrovia.wifimaster.lib;

import static com.solrovia.wifimaster.lib.DeviceFixture.scan;
import static com.solrovia.wifimaster.lib.DeviceFixture.await;
import static com.solrovia.wifimaster.lib.DeviceFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.solrovia.stub.VendorServer;
import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.connect.WifiConnectAdapter;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.event.EventDispatcher;
import com.solrovia.wifimaster.lib.event.EventListener;
import com.solrovia.wifimaster.lib.event.EventType;
import com.solrovia.wifimaster.lib.event.data.WifiEventData;
import com.solrovia.wifimaster.lib.password.WifiConnector;
import com.solrovia.wifimaster.lib.receiver.ReceiverManager;
import com.solrovia.wifimaster.lib.service.WMService;
import com.solrovia.wifimaster.lib.util.ThreadHelper;
import com.wifi.support.core.model.ApInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** WifiConnector, WMService polling and the receivers, tried through the adapter and broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFixture.SignalLevelShadow.class)
public class WifiCoreTest {
	private static final String PSK = "[WPA2-PSK-CCMP][ESS]";
	private Application app;
	private WifiManager wifiManager;
	private ShadowWifiManager wifi;
	private VendorServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MoboWiFiLib.mCtx = app;
		MoboWiFiLib.isInit = true;
		ThreadHelper.init(app);
		ThreadHelper.start();
		wifiManager = (WifiManager) app.getSystemService(WifiManager.class);
		wifi = shadowOf(wifiManager);
		wifiManager.setWifiEnabled(true);
		// The key query runs after every reload; the stub server answers it.
		server = VendorServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void reloadKeepsStrongestPerSsidAndTypesSavedEncrypted() throws Exception {
		addConfig("Saved1");
		wifi.setScanResults(Arrays.asList(scan("Alpha", "02:00:00:00:00:01", PSK, -80),
				scan("Alpha", "02:00:00:00:00:02", PSK, -40), scan("Open1", "02:00:00:00:00:03", "[ESS]", -50),
				scan("Saved1", "02:00:00:00:00:04", PSK, -60)));
		WifiConnectAdapter adapter = reload();

		assertEquals(3, adapter.getCount());
		assertNull(adapter.findItem("Alpha|02:00:00:00:00:01"));
		assertEquals(0, adapter.findItem("Alpha|02:00:00:00:00:02").getType());
		assertEquals(0, adapter.findItem("Open1|02:00:00:00:00:03").getType());
		assertEquals(3, adapter.findItem("Saved1|02:00:00:00:00:04").getType());
	}

	@Test
	public void keyQueryMarksKnownApRecommendedAndMergeScanKeepsIt() throws Exception {
		wifi.setScanResults(Arrays.asList(scan("CafeNet", "00:11:22:33:44:55", PSK, -50),
				scan("Other", "02:00:00:00:00:09", PSK, -50)));
		final WifiConnectAdapter adapter = reload();
		final String key = "CafeNet|00:11:22:33:44:55";
		await(() -> adapter.findItem(key).getType() == 1);
		assertEquals(Arrays.asList(new ApInfo(1, "cafe-pass-1"), new ApInfo(1, "cafe-pass-2")),
				adapter.findItem(key).getPwdList());
		assertEquals(0, adapter.findItem("Other|02:00:00:00:00:09").getType());

		// A fresh screen merges a scan: the stored entry brings back type 1 and its keys.
		final WifiConnectAdapter next = new WifiConnectAdapter(app);
		next.loadData();
		await(() -> next.getCount() == 2);
		AccessPoint restored = next.findItem(key);
		assertEquals(1, restored.getType());
		assertTrue(restored.getPwdList().contains(new ApInfo(1, "cafe-pass-2")));
	}

	@Test
	public void mergeKeepsTheStrongerRadioListedSecond() throws Exception {
		wifi.setScanResults(Arrays.asList(scan("Other", "02:00:00:00:00:09", PSK, -50)));
		final WifiConnectAdapter adapter = reload();
		wifi.setScanResults(Arrays.asList(scan("Larch-Twin", "02:00:00:00:00:0A", PSK, -85),
				scan("Larch-Twin", "02:00:00:00:00:0B", PSK, -48)));
		adapter.loadData();
		await(() -> adapter.findItem("Other|02:00:00:00:00:09") == null);
		assertEquals(1, adapter.getCount());
		assertNotNull(adapter.findItem("Larch-Twin|02:00:00:00:00:0B"));
	}

	@Test
	public void tappingOpenRowAddsEnabledConfigAndCountsTheJoinOnce() throws Exception {
		ReceiverManager.register();
		wifi.setScanResults(Arrays.asList(scan("Open1", "02:00:00:00:00:03", "[ESS]", -50)));
		WifiConnectAdapter adapter = reload();

		adapter.getView(0, null, new FrameLayout(app)).performClick();

		WifiConfiguration config = WifiConnector.getInstance(app).getConfiguredNetworkMap().get("Open1");
		assertNotNull(config);
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertTrue(wifi.isNetworkEnabled(config.networkId));
		assertEquals(0, WifiDataUtil.getConnectCount("Open1|02:00:00:00:00:03"));
		connected("Open1", "02:00:00:00:00:03");
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		idle();
		assertEquals(1, WifiDataUtil.getConnectCount("Open1|02:00:00:00:00:03"));
	}

	@Test
	public void forgetRemovesSavedConfigSoReloadNoLongerTypesItSaved() throws Exception {
		addConfig("Home");
		addConfig("Home");
		wifi.setScanResults(Arrays.asList(scan("Home", "02:00:00:00:00:05", PSK, -50)));
		WifiConnectAdapter adapter = reload();
		AccessPoint home = adapter.findItem("Home|02:00:00:00:00:05");
		assertEquals(3, home.getType());

		WifiConnector.getInstance(app).removeNetwork(home);

		assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
		adapter = reload();
		assertEquals(0, adapter.findItem("Home|02:00:00:00:00:05").getType());
	}

	@Test
	public void wifiOffEmptiesTheList() throws Exception {
		wifi.setScanResults(Arrays.asList(scan("Open1", "02:00:00:00:00:03", "[ESS]", -50)));
		WifiConnectAdapter adapter = reload();
		assertEquals(1, adapter.getCount());

		wifiManager.setWifiEnabled(false);
		adapter.reload(true);
		idle();

		assertEquals(0, adapter.getCount());
	}

	@Test
	public void wifiBroadcastsReachEventListenersWithTheirData() {
		ReceiverManager.register();
		final List<Intent> events = new ArrayList<Intent>();
		final List<EventType> types = new ArrayList<EventType>();
		EventListener listener = (type, intent) -> {
			types.add(type);
			events.add(intent);
		};
		for (EventType type : EventType.values()) {
			EventDispatcher.addListener(type, listener);
		}
		connected("CafeNet", "00:11:22:33:44:55");

		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		idle();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();

		assertEquals(Arrays.asList(EventType.WIFI_STATE_CHANGED, EventType.WIFI_CONNECTED,
				EventType.AUTHENTICATING_ERROR, EventType.WIFI_DISCONNECTED), types);
		assertEquals(WifiManager.WIFI_STATE_ENABLED, events.get(0).getIntExtra("WIFI_STATE_CHANGED", -1));
		WifiEventData data = (WifiEventData) events.get(2).getSerializableExtra("SUPPLICANT_STATE_CHANGED");
		assertEquals("CafeNet|00:11:22:33:44:55", data.accessPoint.getNetworkKey());
	}

	@Test
	public void unlockStartsWMServiceOnlyWhenItIsNotRunning() {
		ReceiverManager.register();
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(WMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, WMService.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void stopBgStopsPollingAndReStartBgStartsIt() {
		MoboWiFiLib.stopBg();
		idle();
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		MoboWiFiLib.reStartBg();
		idle();
		assertEquals(SystemClock.uptimeMillis() + com.solrovia.wifimaster.lib.event.Config.hour,
				shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());

		MoboWiFiLib.stopBg();
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/** The device reports a Wi-Fi connection to the access point. */
	private void connected(String ssid, String bssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		wifi.setConnectionInfo(info);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void addConfig(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"secret-key\"";
		wifiManager.addNetwork(config);
	}

	/** A reload on a new adapter, waited for until the list holds one entry per scanned SSID. */
	private WifiConnectAdapter reload() throws Exception {
		final WifiConnectAdapter adapter = new WifiConnectAdapter(app);
		final long ssids = wifiManager.isWifiEnabled()
				? wifiManager.getScanResults().stream().map(r -> r.SSID).distinct().count() : 0;
		adapter.reload(true);
		// The list job runs on the main looper and starts its key query, which VendorServer.stop
		// waits for.
		await(() -> adapter.getCount() == ssids);
		return adapter;
	}
}
