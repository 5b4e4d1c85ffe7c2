/*
 * Drives ConnectActivity under Robolectric as a user would and checks what the screen draws. Each
 * test feeds fake scan results to the shadowed WifiManager and talks to a VendorServer stub
 * started in setUp. It opens the screen through open(), which records the controller for tearDown.
 * Scans and key queries run on background threads and reach the list only through main-looper
 * posts, so scanned, await and rows pump the looper until a condition holds. A join is simulated
 * by setting connection info and sending the system broadcast, because the shadowed reconnect
 * never joins.
 */
package com.solrovia.wifimaster.lib;

import static com.solrovia.wifimaster.lib.DeviceFixture.scan;
import static com.solrovia.wifimaster.lib.DeviceFixture.await;
import static com.solrovia.wifimaster.lib.DeviceFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.stub.VendorServer;
import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.connect.ConnectActivity;
import com.solrovia.wifimaster.lib.connect.WifiConnectAdapter;
import com.solrovia.wifimaster.lib.connect.detail.DetailActivity;
import com.solrovia.wifimaster.lib.connect.tryluck.TryLuckActivity;
import com.solrovia.wifimaster.lib.ui.ProgressButton;
import com.solrovia.wifimaster.lib.util.ThreadHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** The connect screen tried as a user would: rows, connecting, dialogs, detail, try luck, Wi-Fi off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectScreenTest.DeviceWifiManager.class)
public class ConnectScreenTest {
	/**
	 * Capabilities of a WPA2 network; ThreadHelper.getScanKeyType maps this string to 2.
	 */
	private static final String PSK = "[WPA2-PSK-CCMP][ESS]";
	/**
	 * BSSID of CafeNet, whose row becomes type 1 and "Shared key available" once the key query's
	 * answer is delivered.
	 */
	private static final String CAFE = "00:11:22:33:44:55";
	private static final String HOME = "66:77:88:99:AA:BB";
	private Application app;
	private WifiManager wifiManager;
	private ShadowWifiManager wifi;
	private VendorServer server;
	private ConnectActivity screen;
	private ListView list;
	/**
	 * Every controller built by open(), including those reached through startTryLuck, so tearDown
	 * can destroy them all.
	 */
	private final List<ActivityController<ConnectActivity>> screens = new ArrayList<ActivityController<ConnectActivity>>();

	/**
	 * Robolectric's reconnect joins the last enabled configuration at once, whatever its key; here
	 * the device joins only when a test says so.
	 */
	@Implements(WifiManager.class)
	public static class DeviceWifiManager extends ShadowWifiManager {
		@Implementation
		@Override
		protected boolean reconnect() {
			// Reports success without touching the connection info, so the device stays
			// unconnected until joined() or the try-luck loop sets it.
			return true;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		wifiManager = app.getSystemService(WifiManager.class);
		wifi = shadowOf(wifiManager);
		// Wi-Fi starts on in every test; the Wi-Fi-off test turns it off before it opens the
		// screen.
		wifiManager.setWifiEnabled(true);
		server = VendorServer.start();
		MoboWiFiLib.init(app, true);
	}

	@After
	public void tearDown() throws Exception {
		// A screen left open would keep getting the next test's Wi-Fi events.
		for (ActivityController<ConnectActivity> controller : screens) {
			// Runs the lifecycle back from resumed, in the order ActivityController expects.
			controller.pause().stop().destroy();
		}
		// Waits for requests still on their way, so they reach it and not the vendor's host.
		server.stop();
	}

	@Test
	public void listShowsSectionsRowsAndPullDownRefreshes() throws Exception {
		open(scan("CafeNet", CAFE, PSK, -50), scan("Lobby", "02:00:00:00:01:01", "[ESS]", -60),
				scan("Attic", "02:00:00:00:01:02", PSK, -55));
		// CafeNet, which has a key from the server, and open Lobby share the first section. A
		// section label shows only on a section's first row, so Lobby's part is empty. Attic has
		// PSK and no key, so it falls to Other networks with no description.
		await(() -> rows().equals(Arrays.asList("Networks with shared keys/CafeNet/Shared key available",
				"/Lobby/Open network", "Other networks/Attic/")));
		assertEquals("No Wi-Fi connection/Not connected", header());
		WifiConnectAdapter adapter = adapter();
		// Adapter positions follow the rows: 1 is Lobby, the last row of its section, and 2 is
		// Attic.
		assertEquals(2, adapter.getPinnedHeaderState(1));
		assertEquals(1, adapter.getPinnedHeaderState(2));
		View section = LayoutInflater.from(screen).inflate(R.layout.list_section, list, false);
		// Fills a freshly inflated section view for position 2 at full alpha (255) and reads back
		// the label it was given.
		adapter.configurePinnedHeader(section, 2, 255);
		assertEquals("Other networks", ((TextView) section.findViewById(R.id.header_text)).getText().toString());

		// The new results are set before the gesture, so the refresh it starts picks them up.
		wifi.setScanResults(Arrays.asList(scan("Garden", "02:00:00:00:01:03", "[ESS]", -40)));
		long t = SystemClock.uptimeMillis();
		// A drag from y=5 down to y=400 at the top of the list is the pull-down that starts a
		// refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 400, 0));
		// Garden replaces all three old rows and, being open, lands in the shared-keys section.
		scanned(() -> adapter.getCount() == 1 && adapter.findItem("Garden|02:00:00:00:01:03") != null);
		await(() -> rows().equals(Arrays.asList("Networks with shared keys/Garden/Open network")));
	}

	@Test
	public void scanChangesTheListOnlyWhenTheMainLooperRuns() throws Exception {
		open(scan("Lobby", "02:00:00:00:01:01", "[ESS]", -60));
		// Waits for the key query of the first scan and delivers its answer, so only the second
		// scan is in flight below.
		join("RequestTask-");
		idle();
		wifi.setScanResults(Arrays.asList(scan("Garden", "02:00:00:00:01:03", "[ESS]", -40),
				scan("CafeNet", CAFE, PSK, -50)));
		adapter().reload(true);
		join("WIFI_SCAN");
		// After the scan thread ends, an empty job goes to ThreadHelper's single worker. Jobs run
		// in order, so its completion means every earlier background job has finished.
		FutureTask<Void> drained = new FutureTask<Void>(() -> null);
		ThreadHelper.runInBackground(drained);
		drained.get(5, TimeUnit.SECONDS);
		// ListView keeps its own item count, so equality shows the adapter has not changed behind
		// the list's back. The adapter still holds the one old row because nothing has run on the
		// main looper.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		assertEquals(1, adapter().getCount());

		// The key query's answer, too, reaches the list only through the main looper.
		while (adapter().findItem("CafeNet|" + CAFE) == null) {
			// Runs one task at a time, so the state right after the scan lands can be checked
			// before the key answer arrives.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		join("RequestTask-");
		// Type 0 right after the scan; type 1 only after the key query's answer has also been
		// delivered.
		assertEquals(0, adapter().findItem("CafeNet|" + CAFE).getType());
		scanned(() -> adapter().findItem("CafeNet|" + CAFE).getType() == 1);
	}

	@Test
	public void headerRefreshButtonRescansOrTellsWhyNot() throws Exception {
		open(scan("Lobby", "02:00:00:00:01:01", "[ESS]", -60));
		ProgressButton refresh = headerView().findViewById(R.id.item_progressbar);
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the button shows the network-error dialog instead of scanning.
		// The saved network info is put back afterwards.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		refresh.performClick();
		assertEquals(app.getString(R.string.mobowifi_connect_net_error_title),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.libui_title));
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(connectivity).setActiveNetworkInfo(network);

		wifi.setScanResults(Arrays.asList(scan("Garden", "02:00:00:00:01:03", "[ESS]", -40)));
		refresh.performClick();
		assertTrue(refresh.isShowing());
		// A second click while the progress is showing gives the loading toast, not a second scan.
		refresh.performClick();
		assertEquals(app.getString(R.string.mobowifi_progress_loading_tip), ShadowToast.getTextOfLatestToast());
		idle();
		scanned(() -> adapter().findItem("Garden|02:00:00:00:01:03") != null);
		// The progress stops once the scan's list has been delivered.
		assertFalse(refresh.isShowing());
	}

	@Test
	public void tapOnOpenNetworkConnectsAndShowsSuccessOnce() throws Exception {
		open(scan("Lobby", "02:00:00:00:01:01", "[ESS]", -60));
		row("Lobby").performClick();
		assertEquals("Lobby/Connecting…", header());
		// The open network's configuration is added and enabled at once, with no key dialog.
		assertTrue(wifi.isNetworkEnabled(config("Lobby").networkId));

		joined("Lobby", "02:00:00:00:01:01");
		assertEquals("Lobby/Connected", header());
		// The second joined() below must not show another success dialog, so the count stays 1.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("Connected", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.libui_title));
		joined("Lobby", "02:00:00:00:01:01");
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void encryptedNetworkAsksForKeyAndForgetsItOnAuthError() throws Exception {
		open(scan("Attic", "02:00:00:00:01:02", PSK, -55));
		row("Attic").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View ok = dialog.findViewById(R.id.libui_ok);
		EditText pwd = dialog.findViewById(R.id.item_password);
		// OK stays disabled whenever the key field is empty, including after the text is cleared.
		assertFalse(ok.isEnabled());
		pwd.setText("attic-key");
		assertTrue(ok.isEnabled());
		pwd.setText("");
		assertFalse(ok.isEnabled());
		pwd.setText("attic-key");
		ok.performClick();
		assertFalse(dialog.isShowing());
		// The key is stored in the quoted form WifiConfiguration uses for a passphrase.
		assertEquals("\"attic-key\"", config("Attic").preSharedKey);
		assertTrue(wifi.isNetworkEnabled(config("Attic").networkId));
		assertEquals("Attic/Connecting…", header());

		// Network id -1 plus an authentication error: the screen marks the network disconnected
		// and removes its saved configuration.
		wifi.setConnectionInfo(info("Attic", "02:00:00:00:01:02", -1));
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		idle();
		assertEquals("Attic/Disconnected", header());
		assertNull(config("Attic"));
	}

	@Test
	public void detailButtonsActOnTheList() throws Exception {
		// Harbor is saved before the screen opens, so its row reads Saved.
		addConfig("Harbor", "harbor-key");
		open(scan("Lobby", "02:00:00:00:01:01", "[ESS]", -60), scan("Attic", "02:00:00:00:01:02", PSK, -55),
				scan("Harbor", "02:00:00:00:01:04", PSK, -50));
		await(() -> rows().contains("Networks with shared keys/Harbor/Saved"));

		// For Attic, which has no saved key, the left button leads to a dialog titled with the
		// network's name.
		detail(row("Attic").findViewById(R.id.item_action), R.id.detailLeftBtn);
		assertEquals("Attic", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.libui_title));
		ShadowDialog.getLatestDialog().dismiss();

		// For saved Harbor, the left button forgets the network: its configuration goes, and its
		// row drops to type 0 under Other networks.
		detail(row("Harbor").findViewById(R.id.item_action), R.id.detailLeftBtn);
		assertNull(config("Harbor"));
		scanned(() -> adapter().getCount() == 3 && adapter().findItem("Harbor|02:00:00:00:01:04") != null
				&& adapter().findItem("Harbor|02:00:00:00:01:04").getType() == 0);
		await(() -> rows().contains("Other networks/Harbor/"));

		// On an open network the right button connects, as a tap on the row does.
		detail(row("Lobby").findViewById(R.id.item_action), R.id.detailRightBtn);
		int lobby = config("Lobby").networkId;
		assertTrue(wifi.isNetworkEnabled(lobby));
		assertEquals("Lobby/Connecting…", header());

		joined("Lobby", "02:00:00:00:01:01");
		// Opened from the header of the joined network, the right button disables that network.
		detail(headerView(), R.id.detailRightBtn);
		assertFalse(wifi.isNetworkEnabled(lobby));
	}

	@Test
	public void tryLuckJoinsWithTheServersCandidateKey() throws Exception {
		// The device joins only when the configuration holding 12345678 is enabled. The screen
		// then keeps that key as the only configuration.
		ActivityController<TryLuckActivity> controller = tryLuck("HomeNet", HOME, "12345678");
		TryLuckActivity tryLuck = controller.get();
		assertEquals("Connected with a shared key", text(tryLuck.getWindow().getDecorView(), R.id.actionTV));
		assertEquals("\"12345678\"", config("HomeNet").preSharedKey);
		assertEquals(1, wifiManager.getConfiguredNetworks().size());
		// Unlike cancelling during the try, cancelling after success keeps the joined
		// configuration, which is checked after the activity is destroyed.
		tryLuck.findViewById(R.id.cancelBtn).performClick();
		assertTrue(tryLuck.isFinishing());
		controller.pause().stop().destroy();
		assertEquals("\"12345678\"", config("HomeNet").preSharedKey);
	}

	@Test
	public void tryLuckFailsWhenNoKeyJoinsOrServerHasNone() throws Exception {
		// Each entry is ssid|bssid. A null working key becomes the string "null" in tryLuck's
		// check, so no candidate ever joins.
		for (String ap : new String[] { "HomeNet|" + HOME, "Nowhere|02:00:00:00:01:05" }) {
			TryLuckActivity tryLuck = tryLuck(ap.split("\\|")[0], ap.split("\\|")[1], null).get();
			assertEquals("None of the keys worked", text(tryLuck.getWindow().getDecorView(), R.id.actionTV));
			assertEquals("Try again", text(tryLuck.getWindow().getDecorView(), R.id.cancelBtn));
			// A failed try leaves no configuration and no connect count for the network's key.
			assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
			assertEquals(0, WifiDataUtil.getConnectCount(ap));
		}
	}

	@Test
	public void cancellingTryLuckRemovesTheKeyBeingTried() throws Exception {
		ActivityController<TryLuckActivity> controller = startTryLuck("HomeNet", HOME);
		// A configuration appearing means a candidate key is being tried; cancelling at that point
		// must remove it.
		await(() -> config("HomeNet") != null);
		controller.get().findViewById(R.id.cancelBtn).performClick();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertNull(config("HomeNet"));
	}

	@Test
	public void savedNetworkJoinedByTheDeviceIsSharedWithItsSecurity() throws Exception {
		addConfig("Verrin-Loft", "old-key");
		open(scan("Verrin-Loft", "02:00:00:00:01:06", PSK, -50));
		// The saved configuration joins the device, which opens the share dialog and shows the
		// header's share icon.
		joined("Verrin-Loft", "02:00:00:00:01:06");
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals("Share this network's key", text(share.getWindow().getDecorView(), R.id.libui_title));
		assertTrue(headerView().findViewById(R.id.item_share).isShown());

		((EditText) share.findViewById(R.id.item_password)).setText("loft-key");
		share.findViewById(R.id.libui_ok).performClick();
		// The shared key replaces the old one in the same single configuration, with WPA-PSK key
		// management, and that configuration is enabled.
		assertEquals(1, wifiManager.getConfiguredNetworks().size());
		WifiConfiguration config = config("Verrin-Loft");
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals("\"loft-key\"", config.preSharedKey);
		assertTrue(wifi.isNetworkEnabled(config.networkId));
	}

	@Test
	public void withWifiOffTheHeaderButtonTurnsItOn() throws Exception {
		// Turned off, with results set, before open(), which therefore leaves those results in
		// place.
		wifiManager.setWifiEnabled(false);
		wifi.setScanResults(Arrays.asList(scan("Lobby", "02:00:00:00:01:01", "[ESS]", -60)));
		open();
		View first = screen.findViewById(R.id.connect_empty_view);
		// With Wi-Fi off, the empty view and its button are shown in place of the list.
		await(() -> first.isShown() && !list.isShown());
		assertEquals("Turn on Wi-Fi to see the networks nearby", text(first, R.id.item_desc));

		first.findViewById(R.id.item_progressbar).performClick();
		// The click turns Wi-Fi on at once, but the list waits for the state broadcast sent below.
		assertTrue(wifiManager.isWifiEnabled());
		assertEquals("Turning on Wi-Fi…", text(first, R.id.item_desc));
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		idle();
		scanned(() -> adapter().getCount() == 1);
		await(() -> rows().contains("Networks with shared keys/Lobby/Open network"));
	}

	@Test
	public void emptyScreenHeaderButtonRefreshes() throws Exception {
		open();
		View first = screen.findViewById(R.id.connect_empty_view);
		await(() -> first.isShown() && !list.isShown());
		ViewGroup button = first.findViewById(R.id.item_progressbar);
		// Child 1 of the progress button is its label.
		assertEquals("Refresh", ((TextView) button.getChildAt(1)).getText().toString());

		wifi.setScanResults(Arrays.asList(scan("Lobby", "02:00:00:00:01:01", "[ESS]", -60)));
		button.performClick();
		scanned(() -> adapter().getCount() == 1);
		await(() -> list.isShown() && rows().contains("Networks with shared keys/Lobby/Open network"));
	}

	private void open(ScanResult... results) throws Exception {
		// Results are replaced only when given, so a test can set them beforehand, as the
		// Wi-Fi-off test does.
		if (results.length > 0) {
			wifi.setScanResults(Arrays.asList(results));
		}
		ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class);
		screens.add(controller);
		// visible() attaches the window, so views report isShown() and the list lays out its rows.
		controller.create().start().postCreate(null).visible().resume();
		screen = controller.get();
		list = screen.findViewById(R.id.pulllistview);
		// With no results this waits for an empty adapter.
		scanned(() -> adapter().getCount() == results.length);
	}

	/** Waits for the threads whose names start with the prefix. */
	private static void join(String prefix) throws InterruptedException {
		// Threads that have already ended are not listed. Each wait is capped at five seconds and
		// does not fail if the thread still runs.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith(prefix)) {
				thread.join(5000);
			}
		}
	}

	/** Waits for a scan's list, then for its rows to be drawn. */
	private void scanned(Callable<Boolean> done) throws Exception {
		await(done);
		// A list can be delivered before its rows are laid out, so the drawn row count is awaited
		// as a separate step.
		await(() -> rows().size() == adapter().getCount());
	}

	private WifiConnectAdapter adapter() {
		// The list carries a header view, so ListView wraps the screen's adapter.
		return (WifiConnectAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** TryLuck as the detail screen starts it. */
	private ActivityController<TryLuckActivity> startTryLuck(String ssid, String bssid) throws Exception {
		open(scan(ssid, bssid, PSK, -50));
		// For this PSK row with no saved key, item_action starts the detail screen for a result,
		// and the detail screen's right button starts TryLuckActivity.
		row(ssid).findViewById(R.id.item_action).performClick();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
		detail.findViewById(R.id.detailRightBtn).performClick();
		return Robolectric.buildActivity(TryLuckActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
	}

	/** TryLuck run to its result; the device joins when the given key is enabled. */
	private ActivityController<TryLuckActivity> tryLuck(String ssid, String bssid, String workingKey) throws Exception {
		ActivityController<TryLuckActivity> controller = startTryLuck(ssid, bssid);
		TextView action = controller.get().findViewById(R.id.actionTV);
		long end = System.currentTimeMillis() + 10000;
		// Polls until the result text replaces "Trying keys…", for at most ten seconds.
		while ("Trying keys…".contentEquals(action.getText())) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			WifiConfiguration config = config(ssid);
			if (config != null && ("\"" + workingKey + "\"").equals(config.preSharedKey)
					&& wifi.isNetworkEnabled(config.networkId)) {
				// Simulates the device joining with the candidate's network id.
				wifi.setConnectionInfo(info(ssid, bssid, config.networkId));
			}
			// idleFor moves the main looper's clock on by 250 ms so delayed checks fire; the sleep
			// lets background threads make progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(10);
		}
		return controller;
	}

	/** Opens the detail screen by a click and hands its result, after a click on a button, back. */
	private void detail(View opener, int buttonId) {
		opener.performClick();
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, request).setup().get();
		detail.findViewById(buttonId).performClick();
		// The detail screen's result is handed back to the connect screen here, followed by an
		// idle so the screen reacts.
		shadowOf(screen).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		idle();
	}

	/** The device reports the network joined, as the system's broadcast does. */
	private void joined(String ssid, String bssid) {
		// Connection info, an active connected Wi-Fi network and the broadcast together stand for
		// a join; config(ssid) must not be null here.
		wifi.setConnectionInfo(info(ssid, bssid, config(ssid).networkId));
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		idle();
	}

	private static WifiInfo info(String ssid, String bssid, int networkId) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		// The signal is fixed at -50 for every simulated join.
		shadowOf(info).setRssi(-50);
		shadowOf(info).setNetworkId(networkId);
		return info;
	}

	/** Each shown row as section/name/description, empty where hidden. */
	private List<String> rows() {
		// 50 ms of main-looper time lets pending layouts and redraws run before the rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View body = row.findViewById(R.id.connect_item_layout);
			// Children without connect_item_layout, such as the header, are skipped.
			if (body != null && body.isShown()) {
				rows.add(text(row, R.id.connect_item_category) + "/" + text(row, R.id.item_name) + "/"
						+ text(row, R.id.item_desc));
			}
		}
		return rows;
	}

	private View row(String ssid) {
		// Called only for its idling, so the rows searched are up to date.
		rows();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.connect_item_layout) != null && ssid.equals(text(row, R.id.item_name))) {
				return row;
			}
		}
		throw new AssertionError("no row " + ssid);
	}

	/** The list header's name and state. */
	private String header() {
		idle();
		return text(headerView(), R.id.item_name) + "/" + text(headerView(), R.id.item_desc);
	}

	private View headerView() {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Inside the list only the header row carries a progress button.
			if (list.getChildAt(i).findViewById(R.id.item_progressbar) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no header");
	}

	private static String text(View parent, int id) {
		TextView view = parent.findViewById(id);
		// Hidden text reads as empty, which is where the empty section in "/Lobby/Open network"
		// comes from.
		return view.isShown() ? view.getText().toString() : "";
	}

	private WifiConfiguration config(String ssid) {
		for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
			// Configured SSIDs are kept in quotes.
			if (config.SSID.equals("\"" + ssid + "\"")) {
				return config;
			}
		}
		return null;
	}

	private void addConfig(String ssid, String key) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		config.preSharedKey = "\"" + key + "\"";
		wifiManager.addNetwork(config);
	}
}
