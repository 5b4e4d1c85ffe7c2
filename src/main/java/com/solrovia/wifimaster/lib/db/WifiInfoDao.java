/*
 * Saves and loads AccessPoint rows in wifi_info through the WifiDbHelper singleton built from
 * MoboWiFiLib.mCtx, so MoboWiFiLib.init must have set that context first. On save, password lists
 * are serialized with WifiDataUtil and encrypted with CryptoHelper; on load they are decrypted and
 * deserialized. Both methods are synchronized on the class and catch every exception, returning -1
 * or null. load returns an entry only when its pwd_state and timestamp mark it as still usable.
 */
package com.solrovia.wifimaster.lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrovia.commonlib.crypto.CryptoHelper;
import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.MoboWiFiLib;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.event.Config;
import com.wifi.support.core.model.ApInfo;

import java.util.ArrayList;

public final class WifiInfoDao {
	
	/**
	 * Freshness windows used by load: the short one applies to pwd_state 0 and 1, the long one to
	 * 2 and 4; both are 30 days in milliseconds.
	 */
	private static final long shortValidity = Config.month;
	private static final long longValidity = Config.month;
	
	public static synchronized int save(AccessPoint ap) {
		int rowId = -1;
        try {
			WifiDbHelper helper = WifiDbHelper.getInstance(MoboWiFiLib.mCtx);
			helper.getReadableDatabase();
			ContentValues values = new ContentValues();
			String key = ap.getNetworkKey();
			values.put("key", key);
			values.put("bssid", ap.getBssid());
			values.put("ssid", ap.getSsid());
			values.put("key_status", ap.getSource());
			values.put("wifi_from", ap.getState());
			values.put("security_level", ap.getKeyTypeCode());
			
			// type is stored only when it is 1 and the retry count is neither 0 nor 3; otherwise 0
			// is written. For example, type 1 with retry count 2 keeps 1, but with retry count 3
			// it becomes 0.
			if(ap.getType() == 1 
					&& ap.getRetryCount() != 0 && ap.getRetryCount() != 3) {
				values.put("type", ap.getType());
			} else {
				values.put("type", 0);
			}
			
			ArrayList<ApInfo> list = ap.getPwdList();
			
			// When the list is empty or encryption returns null, pwds is left out of values, so an
			// update keeps the old blob and an insert leaves the column null.
			if(list!=null&&list.size()>0) {
				byte[] value = WifiDataUtil.serialize(list);
				
				byte[] pwds = CryptoHelper.encrypt(value, value.length, MoboWiFiLib.mCtx);
				if(pwds!=null) {
					values.put("pwds", pwds);
				}
			}
			
			values.put("ts", ap.getTimestamp());
			values.put("pwd_state", ap.getRetryCount());
			String[] whereValue = { ap.getNetworkKey() };
			SQLiteDatabase db = helper.getWritableDatabase();
			// update returns the number of changed rows, so 0 means no row has this key yet and an
			// insert follows. The value returned is a row count after an update but a row id after
			// an insert.
			rowId = db.update("wifi_info", values, "key=?", whereValue);
			if (rowId <= 0) {
				rowId = (int)db.insert("wifi_info", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}
	
	@SuppressWarnings("unchecked")
	public static synchronized AccessPoint load(String key){
		Cursor cursor = null;
		AccessPoint ap = null;
		boolean valid = false;
        try {
			WifiDbHelper helper = WifiDbHelper.getInstance(MoboWiFiLib.mCtx);
			SQLiteDatabase db = helper.getReadableDatabase();
			cursor = db.query("wifi_info", null, "key=?" , new String[] { key }, null, null, null);
			// key is the primary key, so at most one row matches.
			while (cursor.moveToNext()) {

				ap = new AccessPoint();
				ap.setBssid(cursor.getString(cursor.getColumnIndex("bssid")));
				ap.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
				ap.setSource(cursor.getInt(cursor.getColumnIndex("key_status")));
				ap.setState(cursor.getInt(cursor.getColumnIndex("wifi_from")));
				ap.setType(cursor.getInt(cursor.getColumnIndex("type")));
				ap.setTimestamp(cursor.getLong(cursor.getColumnIndex("ts")));
				ap.setRetryCount(cursor.getInt(cursor.getColumnIndex("pwd_state")));
				ap.setKeyTypeCode(cursor.getString(cursor.getColumnIndex("security_level")));
				
				// pwd_state 0 and 1 need a timestamp within shortValidity of now, 3 is never
				// valid, and 2 and 4 need one within longValidity plus a readable non-empty
				// password blob. Any other value leaves valid false. Because of Math.abs, future
				// timestamps count too. For example, state 1 saved 10 days ago is valid, but saved
				// 31 days ago it is not.
				switch (ap.getRetryCount()) {
				case 0:
				case 1:
					valid = (Math.abs(ap.getTimestamp() - System.currentTimeMillis()) < shortValidity);
					break;
				case 3:
					valid = false;
					break;
				case 2:
				case 4:
				{
					valid = (Math.abs(ap.getTimestamp()
							- System.currentTimeMillis()) < longValidity);
					byte[] pwds = cursor.getBlob(cursor.getColumnIndex("pwds"));
					if(pwds!=null&&pwds.length>0) {
						byte[] value = CryptoHelper.decrypt(pwds, pwds.length, MoboWiFiLib.mCtx);
						ap.setPwdList(
								(ArrayList<ApInfo>) WifiDataUtil.deserialize(
										value));
						// decrypt and deserialize give null for a blob they can't read
						if (ap.getPwdList() == null) {
							valid = false;
						}
					} else {
						valid = false;
					}
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			valid = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
        // An entry that fails validation is dropped entirely rather than returned partly filled.
        return valid?ap:null;
	}

}
