package com.solrovia.wifimaster.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.solrovia.stub.VendorServer;
import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.event.Config;
import com.solrovia.wifimaster.lib.requestor.ApiUrls;
import com.solrovia.wifimaster.lib.requestor.HttpRequestor;
import com.solrovia.wifimaster.lib.requestor.JsonRequestor;
import com.solrovia.wifimaster.lib.requestor.RequestTask;
import com.solrovia.wifimaster.lib.util.FullVersionUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The requestor package, init's client config and the full-edition download, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private Application app;
	private VendorServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MoboWiFiLib.mCtx = app;
		// Config keeps the first test's storage path; a fresh one per test also keeps apart the
		// apks that Robolectric's package parser caches by path.
		Config.appsDir = Environment.getExternalStorageDirectory() + "/mobowifi/libapps/";
		server = VendorServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void initStoresDhidThatSecondInitReads() throws Exception {
		// The device id the request sends; Robolectric's device has none.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e71d04b68");
		MoboWiFiLib.init(app, true);
		assertEquals("", MoboWiFiLib.dhid);
		String stored = await(() -> WifiDataUtil.getPrefs(app).getString("DHID_NEW", null));
		assertNotNull(stored);

		MoboWiFiLib.init(app, true);
		assertEquals(stored, MoboWiFiLib.dhid);
	}

	@Test
	public void jsonRequestorCompletesOrReachesOnError() throws Exception {
		CandidateRequest found = new CandidateRequest("HomeNet", "66:77:88:99:aa:bb");
		assertEquals("complete", run(found));
		assertEquals("[\"home-guess\",\"12345678\"]", found.keys);

		// The server answers error_no 1 when no ssid is posted.
		assertEquals("error", run(new CandidateRequest(null, "66:77:88:99:AA:BB")));

		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		assertEquals("error", run(new CandidateRequest("HomeNet", "66:77:88:99:AA:BB")));
	}

	@Test
	public void downloadFullVersionInstallsCheckedApk() throws Exception {
		FullVersionUtils.downloadFullVersion(true);
		Intent install = await(() -> shadowOf(app).getNextStartedActivity());

		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Config.appsDir).getCanonicalFile(), apk.getParentFile().getCanonicalFile());
		assertEquals("com.solrovia.mobowifi",
				FullVersionUtils.getArchiveInfo(app, apk.getPath()).packageName);
	}

	@Test
	public void corruptDownloadIsRejectedAndDeleted() throws Exception {
		server.setApk("not an apk".getBytes("UTF-8"));
		FullVersionUtils.downloadFullVersion(true);
		String fail = app.getString(R.string.mobowifi_full_edition_download_fail);
		assertTrue(await(() -> fail.equals(ShadowToast.getTextOfLatestToast())
				&& new File(Config.appsDir).list().length == 0));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backgroundPollNotifiesAndTheNotificationInstalls() throws Exception {
		MoboWiFiLib.isInit = true;
		WifiDataUtil.setPrefBoolean(app, "FULL_VERSION_CLICK", true);
		MoboWiFiLib.stopBg();
		MoboWiFiLib.reStartBg();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		Notification notification = await(() -> notifications.getActiveNotifications().length == 1
				? shadowOf(notifications).getAllNotifications().get(0) : null);
		assertNull(shadowOf(app).getNextStartedActivity());

		// A device without the named installer: only the unnamed install intent starts.
		MoboWiFiLib.mCtx = new ContextWrapper(app) {
			@Override
			public void startActivity(Intent intent) {
				if (intent.getPackage() != null) {
					throw new ActivityNotFoundException(intent.getPackage());
				}
				super.startActivity(intent);
			}
		};
		notification.contentIntent.send();
		Intent install = await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(Config.appsDir + "com.solrovia.wifimaster.lib_2.apk", install.getData().getPath());
		assertNull(install.getPackage());
		MoboWiFiLib.stopBg();
	}

	/** Executes the request and tells which listener method it reached. */
	private static String run(HttpRequestor request) throws Exception {
		final String[] outcome = new String[1];
		request.execute(new HttpRequestor.Listener() {
			public void onComplete() {
				outcome[0] = "complete";
			}

			public void onError(HttpRequestor requestor, int code) {
				outcome[0] = "error";
			}
		});
		return await(() -> outcome[0]);
	}

	/** Idles the main looper until the value is non-null and not false (at most 15 s). */
	private static <T> T await(Callable<T> value) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.call();
			if (result != null && !Boolean.FALSE.equals(result) || System.currentTimeMillis() > end) {
				return result;
			}
			Thread.sleep(20);
		}
	}

	/** The try-luck candidate query, posted as a form. */
	static final class CandidateRequest extends JsonRequestor {
		private final String ssid;
		private final String bssid;
		String keys;

		CandidateRequest(String ssid, String bssid) {
			super(RuntimeEnvironment.getApplication(), ApiUrls.getAct3Url());
			setMethod(RequestTask.HttpMethod.POST);
			this.ssid = ssid;
			this.bssid = bssid;
		}

		@Override
		protected List<NameValuePair> getParams() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (ssid != null) {
				params.add(new BasicNameValuePair("ssid", ssid));
			}
			params.add(new BasicNameValuePair("bssid", bssid));
			return params;
		}

		@Override
		protected void parseJson(JSONObject result) throws Exception {
			keys = result.getJSONArray("keys").toString();
		}
	}
}
