/*
 * Static helpers for a Wi-Fi library: per-network connection counters and collected access-point
 * records in SQLite, a Wi-Fi connectivity check, Java object serialization, a file-backed response
 * cache, SharedPreferences access, request signing through NativeCrypto, and recursive file
 * deletion and listing. Every database method gets its helper from the library's static context
 * field, so that context must be set before any of them runs. The database methods are static
 * synchronized, so they share the class lock. That lets incrementConnectCount call getConnectCount
 * re-entrantly without another thread slipping in between the read and the write.
 */
package com.solrovia.wifidata;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.solrovia.wifimaster.lib.MoboWiFiLib;
import com.solrovia.wifimaster.lib.db.WifiDbHelper;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.util.FileListFilter;
import com.solrovia.wifimaster.lib.util.IntentUtils;
import com.solrovia.wifimaster.lib.jni.NativeCrypto;
import com.solrovia.wifimaster.lib.requestor.ResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members; the private constructor blocks instantiation.
 */
public class WifiDataUtil {
	public final static String PREF_HELPER_FILE_NAME = "SYSTEM_SETTING";
	public final static String APP_DIRCTORY_HTTP = "app_search_http";

	private WifiDataUtil() {
	}

	/**
	 * Both onEvent overloads have empty bodies, so calling them has no effect.
	 */
	public static void onEvent(Context mCtx, String event) {
	}

	public static void onEvent(Context mCtx, String event,
			Map<String, String> map) {
	}

	/**
	 * Read-modify-write upsert: it reads the current count, adds one, and tries an UPDATE on the
	 * row for the key, falling back to INSERT when no row matched. The return value is the number
	 * of rows updated, or the new row id cast to int after an insert, or -1 if an exception was
	 * caught.
	 */
	public static synchronized int incrementConnectCount(String key) {
		int count = getConnectCount(key) + 1;
		int affect = -1;
		WifiDbHelper dbHelper;
		try {
			dbHelper = WifiDbHelper.getInstance(MoboWiFiLib.mCtx);
			dbHelper.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("key", key);
			cv.put("count", count);
			String where = "key" + "=?";
			String[] args = new String[] { key };
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			affect = db.update("wifi_connect_count", cv, where,
					args);
			if (affect <= 0) {
				affect = (int) db.insert("wifi_connect_count",
						null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return affect;
	}

	/**
	 * Returns 0 when no row matches or the query throws; if several rows share the key, the last
	 * one read wins.
	 */
	public static synchronized int getConnectCount(String key) {
		Cursor cursor = null;
		int count = 0;
		try {
			WifiDbHelper dbHelper = WifiDbHelper.getInstance(MoboWiFiLib.mCtx);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query("wifi_connect_count", null,
					"key=?", new String[] { key }, null, null, null);
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("count"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Returns true when the active, available network is a Wi-Fi connection.
	 */
	public static boolean isWifiConnected(Context context) {
		// A null context or a missing ConnectivityManager is treated as not connected.
		if (context == null)
			return false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null)
				return false;
			// A missing or unavailable active network counts as not connected before its type is
			// checked.
			if (manager.getActiveNetworkInfo() == null
					|| !manager.getActiveNetworkInfo().isAvailable())
				return false;
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null)
				return info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Upserts the access point keyed by its network key and writes type 0, which also clears a
	 * previous ignored mark (type 5) on the same key. It returns the same kinds of values as
	 * incrementConnectCount.
	 */
	public static synchronized int saveWifiInfo(AccessPoint accessPoint) {
		int affect = -1;
		WifiDbHelper dbHelper;
		try {
			dbHelper = WifiDbHelper.getInstance(MoboWiFiLib.mCtx);
			dbHelper.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("key", accessPoint.getNetworkKey());
			cv.put("bssid", accessPoint.getBssid());
			cv.put("ssid", accessPoint.getSsid());
			cv.put("security_level", accessPoint.getKeyTypeCode());
			cv.put("type", 0);
			String where = "key" + "=?";
			String[] args = new String[] { accessPoint.getNetworkKey() };
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			affect = db.update("wifi_collect_info", cv, where,
					args);
			if (affect <= 0) {
				affect = (int) db.insert("wifi_collect_info",
						null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return affect;
	}

	/**
	 * Returns every collected record except those marked ignored (type 5). The rebuilt AccessPoint
	 * objects carry only bssid, ssid and key type code. On error the list holds whatever was read
	 * before the exception.
	 */
	public static synchronized List<AccessPoint> getWifiInfoList() {
		WifiDbHelper dbHelper;
		Cursor cursor = null;
		List<AccessPoint> list = new ArrayList<AccessPoint>();
		try {
			dbHelper = WifiDbHelper.getInstance(MoboWiFiLib.mCtx);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query("wifi_collect_info", null,
					"type<>5", null, null, null, null);
			while (cursor.moveToNext()) {
				AccessPoint config = new AccessPoint();
				config.setBssid(cursor.getString(cursor.getColumnIndex("bssid")));
				config.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
				config.setKeyTypeCode(cursor.getString(cursor
						.getColumnIndex("security_level")));
				list.add(config);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * The loop only sets the flag, so one or more matching rows give true, and an error gives
	 * false.
	 */
	public static synchronized boolean hasWifiInfo(String key) {
		Cursor cursor = null;
		boolean flag = false;
		try {
			WifiDbHelper dbHelper = WifiDbHelper.getInstance(MoboWiFiLib.mCtx);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query("wifi_collect_info", null, "key=?",
					new String[] { key }, null, null, null);
			while (cursor.moveToNext()) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return flag;
	}

	/**
	 * Rewrites the row with type 5 so that getWifiInfoList skips it. There is no insert fallback,
	 * so a key that was never saved returns 0.
	 */
	public static synchronized int markWifiInfoIgnored(AccessPoint accessPoint) {
		int affect = -1;
		WifiDbHelper dbHelper;
		try {
			dbHelper = WifiDbHelper.getInstance(MoboWiFiLib.mCtx);
			dbHelper.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("key", accessPoint.getNetworkKey());
			cv.put("bssid", accessPoint.getBssid());
			cv.put("ssid", accessPoint.getSsid());
			cv.put("security_level", accessPoint.getKeyTypeCode());
			cv.put("type", 5);
			String where = "key" + "=?";
			String[] args = new String[] { accessPoint.getNetworkKey() };
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			affect = db.update("wifi_collect_info", cv, where,
					args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return affect;
	}

	/**
	 * Returns null if writing fails, for example when the object graph is not Serializable.
	 */
	public static byte[] serialize(Object obj) {
		byte[] result = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ObjectOutputStream out;
		try {
			out = new ObjectOutputStream(os);
			out.writeObject(obj);
			out.flush();
			result = os.toByteArray();
			out.close();
			os.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null on any failure, including a null buffer or an unknown class.
	 */
	public static synchronized Object deserialize(byte[] buf) {
		Object result = null;
		ObjectInputStream in;
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(buf);
			in = new ObjectInputStream(is);
			result = in.readObject();
			in.close();
			is.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Serves a cached response from a file in app_search_http, under external storage when it is
	 * mounted and under the app's files directory otherwise. The file name comes from the uri's
	 * action parameter. It returns true only when the file exists, opens, and the handler accepts
	 * it without throwing.
	 */
	public static boolean respondFromCache(Context context, String uri,
			ResponseHandler responseHandler) {
		String sdcardPath = "";
		if (IntentUtils.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdcardPath = IntentUtils.getExternalStorageDirectory().getPath();
		} else {
			sdcardPath = context.getFilesDir().getPath();
		}
		String httpCacheBasePath = sdcardPath == null ? null : sdcardPath
				+ File.separator + APP_DIRCTORY_HTTP;
		File httpCacheDir = null;
		if (httpCacheBasePath != null) {
			httpCacheDir = new File(httpCacheBasePath);
			// A path that exists as a plain file makes mkdir fail, which nulls the directory and
			// makes the method return false.
			if (!httpCacheDir.exists()
					|| (httpCacheDir.exists() && !httpCacheDir.isDirectory())) {
				if (!httpCacheDir.mkdir()) {
					httpCacheDir = null;
				}
			}
		}
		if (httpCacheDir == null)
			return false;

		// cache file name is the value of the "action" query parameter
		String cacheName = null;
		if (!TextUtils.isEmpty(uri)) {
			String beginFlag = "action=";
			int tempIndex = -1;
			int substringStartIndex = -1;
			if ((tempIndex = uri.indexOf(beginFlag)) >= 0) {
				substringStartIndex = tempIndex + beginFlag.length();
				int substringEndIndex = -1;
				// The name runs to the next '&' or to the end of the string. For example,
				// "q?action=list&p=1" gives "list", and "q?action=list" gives "list" as well.
				if ((tempIndex = uri.indexOf("&", substringStartIndex)) >= 0
						&& (substringEndIndex = tempIndex) >= 0) {
					cacheName = uri.substring(substringStartIndex,
							substringEndIndex);
				} else {
					cacheName = uri.substring(substringStartIndex, uri.length());
				}
			}
		}
		if (TextUtils.isEmpty(cacheName))
			return false;

		if (containsFile(httpCacheDir, cacheName)) {
			String filePath = httpCacheDir.getPath() + File.separator
					+ cacheName;
			InputStream in = openFileStream(filePath);
			if (in != null) {
				try {
					// The handler receives status 200, null headers, length 0 and the opened
					// stream. This method does not close that stream.
					responseHandler.handleResponse(200, null, 0, in);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return false;
	}

	private static boolean containsFile(File file, String fileName) {
		// File.list returns null for a non-directory or on an I/O error; that case and an empty
		// directory both give false.
		String[] files = file.list();
		if (files == null || files.length <= 0)
			return false;
		int count = files.length;
		for (int i = 0; i < count; i++) {
			if (TextUtils.equals(files[i], fileName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for an empty path, a missing or non-regular file, or an open failure.
	 */
	private static InputStream openFileStream(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				try {
					return new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Values live in the private preferences file SYSTEM_SETTING. A null context yields the
	 * default instead of throwing.
	 */
	public static boolean getPrefBoolean(Context context, String key) {
		if (context != null)
			return getPrefs(context).getBoolean(key, false);
		return false;
	}

	public static boolean getPrefBoolean(Context context, String key,
			boolean defaultValue) {
		if (context != null)
			return getPrefs(context).getBoolean(key, defaultValue);
		return defaultValue;
	}

	/**
	 * commit writes synchronously, so the value is on disk when the call returns; a null context
	 * makes it a no-op.
	 */
	public static void setPrefBoolean(Context context, String key, boolean value) {
		if (context != null)
			getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static SharedPreferences getPrefs(Context c) {
		return c.getSharedPreferences(PREF_HELPER_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Passes the key to NativeCrypto.decryptBytes and lowercase-hex-encodes the bytes it returns,
	 * two characters per byte. A null or empty result gives "".
	 */
	public static String encryptToHex(String key, Context context) {
		String result = "";
		if (TextUtils.isEmpty(key))
			return result;
		byte[] encrypted = NativeCrypto.decryptBytes(key, context);
		if (encrypted == null || encrypted.length == 0)
			return result;

		char[] hex = "0123456789abcdef".toCharArray();
		int length = encrypted.length;
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = 0; i < length; i++) {
			// The mask strips sign extension: byte -1 gives (-1>>4)&15 = 15 and -1&15 = 15, so it
			// becomes "ff".
			sb.append(hex[(encrypted[i] >> 4) & 15]).append(hex[encrypted[i] & 15]);
		}
		result = sb.toString();
		return result;
	}

	public static String encryptPadded(String key, Context context) {
		String result = "";
		if (!TextUtils.isEmpty(key)) {
			// pads with spaces; a length already divisible by 16 gets a full block of 16
			int padSize = 16 - key.length() % 16;
			for (int i = 0; i < padSize; i++) {
				key += " ";
			}
			return NativeCrypto.decryptString(key, context);
		}
		return result;
	}

	/**
	 * Concatenates the values in the natural order of their keys, trims the result, hex-encodes it
	 * through encryptToHex, and uppercases it. For example, {b:"2", a:"1"} becomes "12" before
	 * encoding. The keys must be mutually comparable or Arrays.sort throws; a null map value is
	 * appended as "null".
	 */
	public static String computeSign(Map<String, String> pairs, Context context) {
		Object[] keys = pairs.keySet().toArray();
		Arrays.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (Object key : keys) {
			sb.append(pairs.get(key));
		}
		String signStr = sb.toString().trim();
		String sign = encryptToHex(signStr, context);
		sign = TextUtils.isEmpty(sign) ? "" : sign;
		return sign.toUpperCase();
	}

	public static long getPrefLong(Context context, String key, long defaultValue) {
		if (context != null)
			return getPrefs(context).getLong(key, defaultValue);
		return defaultValue;
	}

	public static void setPrefLong(Context context, String key, long value) {
		if (context != null) {
			getPrefs(context).edit().putLong(key, value).commit();
		}
	}

	/**
	 * A path that does not exist counts as deleted and returns true.
	 */
	public static boolean deletePath(String pathStr) {
		File path = new File(pathStr);
		if (!path.exists())
			return true;
		if (path.isDirectory()) {
			return deleteDirectory(pathStr);
		} else {
			return deleteFile(pathStr);
		}
	}

	/**
	 * The result records only whether an exception was thrown; the boolean from File.delete is not
	 * consulted.
	 */
	public static boolean deleteFile(String path) {
		boolean deleted = false;
		try {
			File file = new File(path);
			file.delete();
			deleted = true;
		} catch (Exception e) {
		}
		return deleted;
	}

	private static boolean deleteDirectory(String path) {
		boolean deleted = false;
		try {
			// Children are removed first because File.delete removes only empty directories.
			clearDirectory(path);
			new File(path).delete(); // 删除空文件夹;
			deleted = true;
		} catch (Exception e) {
		}
		return deleted;
	}

	/**
	 * Deletes plain files directly and recurses into subdirectories, deleting each one once it is
	 * cleared. It returns true if at least one subdirectory was handled.
	 */
	private static boolean clearDirectory(String path) {
		boolean deleted = false;
		File dir = new File(path);
		if (dir.exists() && dir.isDirectory()) {
			String[] names = dir.list();
			for (int i = 0; i < names.length; i++) {
				final File temp = path.endsWith(File.separator) ? new File(path + names[i])
						: new File(path + File.separator + names[i]);
				if (temp.isFile()) {
					temp.delete();
				}
				if (temp.isDirectory()) {
					clearDirectory(path + "/" + names[i]);
					deleteDirectory(path + "/" + names[i]);
					deleted = true;
				}
			}
		}
		return deleted;
	}

	/**
	 * Collects the entries of filePath accepted by FileListFilter. When includeSubDirectory is
	 * set, it recurses into every subdirectory, whether or not the filter matched it, using the
	 * same filters. Each directory's own matches come before those of its subdirectories. A
	 * missing path or one that is not a directory gives an empty list.
	 */
	public static List<File> listFiles(String filePath,
			String[] includeFilenameFilter, String[] excludeFilenameFilter,
			boolean includeSubDirectory) {

		List<File> files = new ArrayList<File>();
		File path = new File(filePath);
		if (path.exists() && path.isDirectory()) {
			File[] matched = path.listFiles(new FileListFilter(
					includeFilenameFilter, excludeFilenameFilter));
			if (matched != null) {
				files.addAll(Arrays.asList(matched));
			}
			if (includeSubDirectory) {
				File[] subDirs = path.listFiles();
				if (subDirs != null) {
					for (File subDir : subDirs) {
						if (subDir.isDirectory()) {
							files.addAll(listFiles(subDir.getAbsolutePath(),
									includeFilenameFilter,
									excludeFilenameFilter, includeSubDirectory));
						}
					}
				}
			}
		}

		return files;
	}
}
