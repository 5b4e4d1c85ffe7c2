/*
 * Single shared SQLiteOpenHelper for the "database" file, which holds three tables keyed by a text
 * key: collected Wi-Fi info, stored Wi-Fi entries with encrypted password blobs, and connect
 * counts. Any version change drops all three tables and recreates them empty, so stored rows do
 * not survive an upgrade.
 */
package com.solrovia.wifimaster.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WifiDbHelper extends SQLiteOpenHelper {

	/**
	 * Changing this number makes onUpgrade run on existing installs, which wipes every table.
	 */
	private static int dbVersion = 3;
	private static WifiDbHelper instance = null;

	private WifiDbHelper(Context context) {
		super(context, "database", null, dbVersion);
	}
	
	/**
	 * Only the context from the first call is used; contexts passed later are ignored for the life
	 * of the process.
	 */
	public static WifiDbHelper getInstance(Context ctx){
		if(instance==null){
			synchronized (WifiDbHelper.class) {
				if(instance==null){
					instance = new WifiDbHelper(ctx);
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建wifi收集信息表
		db.execSQL("CREATE TABLE IF NOT EXISTS wifi_collect_info( " +
				"[key] TEXT PRIMARY KEY,  " +
				"[bssid] TEXT, " +
				"[ssid] TEXT, " +
				"[type] INTEGER, " +
				"[security_level] TEXT);");
		// 创建wifi表
		db.execSQL("CREATE TABLE IF NOT EXISTS wifi_info( [key] TEXT PRIMARY KEY,  [bssid] TEXT, [ssid] TEXT," +
				" [key_status] INTEGER, [wifi_from] INTEGER, [type] INTEGER, [pwds] BLOB, [pwd_state] INTEGER,"
				+ " [ts] LONG, [security_level] TEXT);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS wifi_connect_count( " +
				"[key] TEXT PRIMARY KEY,  " +
				"[count] INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop tables
		db.execSQL("DROP TABLE IF EXISTS wifi_collect_info");
		db.execSQL("DROP TABLE IF EXISTS wifi_info");
		db.execSQL("DROP TABLE IF EXISTS wifi_connect_count");
		// creates tables again
		onCreate(db);
	}

}
