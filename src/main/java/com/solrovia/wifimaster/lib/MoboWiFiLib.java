/*
 * Starts the library. init keeps the application context and records the enable flag. When
 * enabled, it runs these steps in order: start the helper threads, load the native library,
 * register receivers, start WMService, read the stored DHID (reporting through ErrorReporter when
 * it is empty), then request client config. stopBg and reStartBg only switch WMService polling.
 */
package com.solrovia.wifimaster.lib;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.jni.NativeLoader;
import com.solrovia.wifimaster.lib.connect.task.ClientConfigRequest;
import com.solrovia.wifimaster.lib.receiver.ReceiverManager;
import com.solrovia.wifimaster.lib.service.WMService;
import com.solrovia.wifimaster.lib.util.AppHelper;
import com.solrovia.wifimaster.lib.util.ThreadHelper;
import com.wifi.support.ErrorReporter;

/**
 * Lib 入口类.
 * 调用此类的init方法，方可启动service.
 */
public class MoboWiFiLib {

	public static Context mCtx;
	
	public static String dhid = null;
	
	public static int mMonitorPID = -1;
	
	public static boolean isInit = false;
	
	public static void init(Context ctx, boolean enable) {
		if(ctx==null) {
			return;
		}
		// The application context is kept so the static field does not hold an activity; if it
		// returns null, the passed context is used instead.
		mCtx = ctx.getApplicationContext();
		if(mCtx==null) {
			mCtx=ctx;
		}
		// The flag is stored even when false, but a false call undoes none of the setup from an
		// earlier enabled call.
		isInit = enable;
		if (enable) {
			//初始化helper
			AppHelper.init(mCtx);
			ThreadHelper.init(mCtx);
			ThreadHelper.start();
			
			//初始化本地库
			NativeLoader.initialize();
			
			//注册receiver
			ReceiverManager.register();
			
			//启动service
			Intent intent = new Intent(mCtx, WMService.class);
			mCtx.startService(intent);
			
			//初始化 统计ID
			dhid = WifiDataUtil.getPrefs(mCtx).getString("DHID_NEW", "");
			if(TextUtils.isEmpty(dhid)) {
				ErrorReporter.getInstance(mCtx).report();
			}
			
			(new ClientConfigRequest(mCtx)).request(null);
		}
	}
	
	/**
	 * 停止后台服务
	 */
	public static void stopBg() {
		WMService.disablePolling();
	}
	
	/**
	 * 重新启动后台服务
	 */
	public static void reStartBg() {
		WMService.enablePolling();
	}
}
