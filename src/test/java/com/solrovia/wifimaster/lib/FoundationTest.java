/*
 * Tests the data layer under Robolectric: connect counts, collected Wi-Fi info, preferences, the
 * HTTP file cache, request signing, stored access-point records, the ranked cache, the buffer pool
 * and file listing. setUp sets the library context, loads the native code and empties the database
 * tables, so each test starts with no stored rows. Access points are built with ap() and addressed
 * by getNetworkKey.
 */
package com.solrovia.wifimaster.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.connect.cache.MapConnectCache;
import com.solrovia.wifimaster.lib.connect.cache.RankedConnectCache;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.db.WifiDbHelper;
import com.solrovia.wifimaster.lib.db.WifiInfoDao;
import com.solrovia.wifimaster.lib.event.Config;
import com.solrovia.wifimaster.lib.jni.NativeLoader;
import com.solrovia.wifimaster.lib.requestor.ByteArrayPool;
import com.solrovia.wifimaster.lib.requestor.ResponseHandler;
import com.wifi.support.core.model.ApInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** WifiDataUtil, WifiInfoDao and RankedConnectCache over the foundation classes. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = DeviceFixture.SignalLevelShadow.class)
public class FoundationTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The context is set directly instead of through MoboWiFiLib.init.
		MoboWiFiLib.mCtx = app;
		NativeLoader.initialize();
		SQLiteDatabase db = WifiDbHelper.getInstance(app).getWritableDatabase();
		// Empties the three tables so counts and rows from other tests do not carry over.
		for (String table : new String[] { "wifi_collect_info", "wifi_info", "wifi_connect_count" }) {
			db.delete(table, null, null);
		}
	}

	private static AccessPoint ap(String ssid, String bssid, String keyTypeCode, int type) {
		AccessPoint ap = new AccessPoint();
		ap.setSsid(ssid);
		ap.setBssid(bssid);
		ap.setKeyTypeCode(keyTypeCode);
		ap.setType(type);
		return ap;
	}

	@Test
	public void connectCountsAndCollectedInfo() {
		String key = "Home|02:00:00:00:00:01";
		assertEquals(0, WifiDataUtil.getConnectCount(key));
		// Only the first increment's return is checked, for being positive; the second returns 1,
		// and two increments read back as 2.
		assertTrue(WifiDataUtil.incrementConnectCount(key) > 0);
		assertEquals(1, WifiDataUtil.incrementConnectCount(key));
		assertEquals(2, WifiDataUtil.getConnectCount(key));
		assertEquals(0, WifiDataUtil.getConnectCount("Other|02:00:00:00:00:02"));

		AccessPoint home = ap("Home", "02:00:00:00:00:01", "2", 0);
		// Marking only updates, so an entry never saved stays unknown.
		assertEquals(0, WifiDataUtil.markWifiInfoIgnored(home));
		assertFalse(WifiDataUtil.hasWifiInfo(home.getNetworkKey()));

		WifiDataUtil.saveWifiInfo(home);
		WifiDataUtil.saveWifiInfo(ap("Cafe", "02:00:00:00:00:03", "0", 0));
		assertEquals(Arrays.asList("Cafe", "Home"), collectedSsids());

		// Now one row changes: the entry leaves the list but still counts as known, and saving it
		// again brings it back with its key type.
		assertEquals(1, WifiDataUtil.markWifiInfoIgnored(home));
		assertEquals(Arrays.asList("Cafe"), collectedSsids());
		assertTrue(WifiDataUtil.hasWifiInfo(home.getNetworkKey()));

		WifiDataUtil.saveWifiInfo(home);
		assertEquals(Arrays.asList("Cafe", "Home"), collectedSsids());
		assertEquals("2", findCollected("Home").getKeyTypeCode());
	}

	@Test
	public void prefBooleansKeepFalseAndGiveTheDefault() {
		WifiDataUtil.setPrefBoolean(app, "FLAG", true);
		// The later false must be stored, not lost behind the earlier true.
		WifiDataUtil.setPrefBoolean(app, "FLAG", false);
		assertFalse(WifiDataUtil.getPrefBoolean(app, "FLAG", true));
		assertTrue(WifiDataUtil.getPrefBoolean(app, "ABSENT", true));
	}

	private static List<String> collectedSsids() {
		List<String> ssids = new ArrayList<String>();
		for (AccessPoint ap : WifiDataUtil.getWifiInfoList()) {
			ssids.add(ap.getSsid());
		}
		// Sorted so the result does not depend on the order rows come back in.
		ssids.sort(null);
		return ssids;
	}

	private static AccessPoint findCollected(String ssid) {
		for (AccessPoint ap : WifiDataUtil.getWifiInfoList()) {
			if (ssid.equals(ap.getSsid())) {
				return ap;
			}
		}
		return null;
	}

	@Test
	public void respondFromCacheServesTheFileNamedByAction() throws Exception {
		// With external storage removed, the cache is found under the app's files directory, where
		// the test writes the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		File dir = new File(app.getFilesDir(), WifiDataUtil.APP_DIRCTORY_HTTP);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "list"))) {
			out.write("cached".getBytes(StandardCharsets.UTF_8));
		}

		final List<String> bodies = new ArrayList<String>();
		ResponseHandler handler = new ResponseHandler() {
			@Override
			public void onData(int status, int length, InputStream in) throws java.io.IOException {
				bodies.add(status + ":" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}

			@Override
			public void onFailure() {
			}
		};
		// The action parameter names the file wherever it stands in the query, and the answer
		// comes with status 200.
		assertTrue(WifiDataUtil.respondFromCache(app, "http://h/x?action=list&p=1", handler));
		assertTrue(WifiDataUtil.respondFromCache(app, "http://h/x?p=1&action=list", handler));
		assertEquals(Arrays.asList("200:cached", "200:cached"), bodies);

		// No match for another action, for an empty action, or for a query where "list" is only a
		// parameter name or value.
		assertFalse(WifiDataUtil.respondFromCache(app, "http://h/x?action=other&p=1", handler));
		assertFalse(WifiDataUtil.respondFromCache(app, "http://h/x?action=&p=list", handler));
		assertFalse(WifiDataUtil.respondFromCache(app, "http://h/x?list=1", handler));
		assertEquals(2, bodies.size());
	}

	@Test
	public void computeSignJoinsValuesInKeyOrder() {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("ts", "3 ");
		pairs.put("appid", "1");
		pairs.put("mac", "2");
		String sign = WifiDataUtil.computeSign(pairs, app);

		// 32 uppercase hex digits. Values join in key order (appid, mac, ts) to give "123", with
		// ts's trailing space dropped. "312", the insertion order here, signs differently.
		assertTrue(sign, sign.matches("[0-9A-F]{32}"));
		assertEquals(WifiDataUtil.encryptToHex("123", app).toUpperCase(), sign);
		assertFalse(sign.equals(WifiDataUtil.encryptToHex("312", app).toUpperCase()));
		assertEquals("", WifiDataUtil.computeSign(new HashMap<String, String>(), app));
	}

	private static AccessPoint saved(String ssid, int type, int retryCount, long age,
			ArrayList<ApInfo> pwds) {
		// All records share one BSSID, so they differ by SSID only; source 7 and state 4 are
		// values to round-trip.
		AccessPoint ap = ap(ssid, "02:00:00:00:00:0a", "2", type);
		ap.setRetryCount(retryCount);
		ap.setTimestamp(System.currentTimeMillis() - age);
		ap.setSource(7);
		ap.setState(4);
		ap.setPwdList(pwds);
		assertTrue(WifiInfoDao.save(ap) > 0);
		return ap;
	}

	@Test
	public void wifiInfoDaoKeepsRowsWithinTheirRules() {
		ArrayList<ApInfo> keys = new ArrayList<ApInfo>(
				Arrays.asList(new ApInfo(1, "cafe-pass-1"), new ApInfo(1, "cafe-pass-2")));
		// month is one day past Config.month, so a record that old is past a month.
		long tenDays = 10 * Config.day, month = Config.month + Config.day;

		AccessPoint rec = saved("Rec", 1, 2, tenDays, keys);
		AccessPoint loaded = WifiInfoDao.load(rec.getNetworkKey());
		assertNotNull(loaded);
		assertEquals(keys, loaded.getPwdList());
		assertEquals(1, loaded.getType());
		assertEquals(2, loaded.getRetryCount());
		assertEquals(7, loaded.getSource());
		assertEquals(4, loaded.getState());
		assertEquals("2", loaded.getKeyTypeCode());

		// The key list is stored encrypted, not as the plain serialized list.
		Cursor cursor = WifiDbHelper.getInstance(app).getReadableDatabase().query("wifi_info",
				new String[] { "pwds" }, "key=?", new String[] { rec.getNetworkKey() }, null, null, null);
		assertTrue(cursor.moveToFirst());
		byte[] stored = cursor.getBlob(0);
		cursor.close();
		assertFalse(Arrays.equals(WifiDataUtil.serialize(keys), stored));

		// Retry count 0 keeps the row but stores type 0; it needs no keys.
		loaded = WifiInfoDao.load(saved("Zero", 1, 0, tenDays, null).getNetworkKey());
		assertEquals(0, loaded.getType());
		// Retry count 1 keeps its type even without keys.
		assertEquals(1, WifiInfoDao.load(saved("One", 1, 1, tenDays, null).getNetworkKey()).getType());

		// Retry 3 at ten days, retry 1 just past a month, a timestamp a month ahead, retry 4 past
		// a month and retry 2 without keys all load as null. So does a key that was never saved.
		assertNull(WifiInfoDao.load(saved("Three", 1, 3, tenDays, keys).getNetworkKey()));
		assertNull(WifiInfoDao.load(saved("OldOne", 1, 1, month, null).getNetworkKey()));
		assertNull(WifiInfoDao.load(saved("Future", 1, 0, -month, null).getNetworkKey()));
		assertNull(WifiInfoDao.load(saved("OldFour", 1, 4, month, keys).getNetworkKey()));
		assertNull(WifiInfoDao.load(saved("NoKeys", 1, 2, tenDays, null).getNetworkKey()));
		assertNull(WifiInfoDao.load("Missing|02:00:00:00:00:0A"));

		// A save without keys leaves the stored list in place.
		saved("Rec", 1, 4, 0, null);
		assertEquals(keys, WifiInfoDao.load(rec.getNetworkKey()).getPwdList());
	}

	@Test
	public void rankedCacheOrdersByTypeRankThenLevel() {
		RankedConnectCache cache = new RankedConnectCache(new MapConnectCache());
		Object[][] rows = { { "Rec70", 1, "2", -70 }, { "Locked", 0, "2", -40 }, { "Saved", 3, "2", -80 },
				{ "Open", 0, "0", -50 }, { "Rec60", 1, "2", -60 } };
		for (Object[] row : rows) {
			AccessPoint ap = ap((String) row[0], "02:00:00:00:00:0b", (String) row[2], (Integer) row[1]);
			ap.setRssi((Integer) row[3]);
			cache.put(ap.getNetworkKey(), ap);
		}
		List<String> order = new ArrayList<String>();
		for (int i = 0; i < cache.size(); i++) {
			order.add(cache.getItem(i).getSsid());
		}
		// An open plain entry ranks with the recommended ones.
		assertEquals(Arrays.asList("Saved", "Open", "Rec60", "Rec70", "Locked"), order);
	}

	@Test
	public void byteArrayPoolReusesBuffersWithinItsLimit() {
		ByteArrayPool pool = new ByteArrayPool(4096);
		byte[] small = new byte[100];
		byte[] large = new byte[1000];
		pool.returnBuf(large);
		pool.returnBuf(small);
		// The smallest buffer that fits is handed out, once.
		assertSame(small, pool.getBuf(50));
		assertSame(large, pool.getBuf(50));
		assertEquals(50, pool.getBuf(50).length);
		// Past 4096 pooled bytes the oldest buffers are dropped.
		byte[] old = new byte[3000];
		pool.returnBuf(old);
		pool.returnBuf(new byte[2000]);
		// 3000 + 2000 = 5000 exceeds 4096, so the older 3000-byte buffer is gone and a 2500-byte
		// request cannot get it.
		assertNotSame(old, pool.getBuf(2500));
	}

	@Test
	public void listFilesFiltersEveryLevelAndDeletePathClearsFolders() throws Exception {
		File root = new File(app.getFilesDir(), "tree");
		new File(root, "sub").mkdirs();
		for (String name : new String[] { "a.apk", "b.tmp", "sub/c.apk" }) {
			new File(root, name).createNewFile();
		}
		List<String> names = new ArrayList<String>();
		// The recursive listing with include .apk finds the nested c.apk and leaves b.tmp out.
		for (File file : WifiDataUtil.listFiles(root.getPath(), new String[] { ".apk" }, null, true)) {
			names.add(file.getName());
		}
		Collections.sort(names);
		assertEquals(Arrays.asList("a.apk", "c.apk"), names);
		// Without recursion and with .apk excluded, only b.tmp remains; the empty include list
		// accepts every name.
		assertEquals(1, WifiDataUtil.listFiles(root.getPath(), new String[] {}, new String[] { ".apk" }, false).size());

		// deletePath removes the folder together with its files and subfolder.
		assertTrue(WifiDataUtil.deletePath(root.getPath()));
		assertFalse(root.exists());
	}
}
