package com.solrovia.wifimaster.lib.connect.task;

import android.content.Context;

import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.requestor.ApiUrls;
import com.solrovia.wifimaster.lib.requestor.HttpRequestor;
import com.solrovia.wifimaster.lib.requestor.JsonRequestor;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for this device's id and keeps it as the DHID_NEW preference, which
 * MoboWiFiLib.init reads.
 */
public class ClientConfigRequest extends JsonRequestor {

	public ClientConfigRequest(Context context) {
		super(context, ApiUrls.getUserUrl());
	}

	public void request(HttpRequestor.Listener listener) {
		execute(listener);
	}

	@Override
	protected void parseJson(JSONObject result) throws JSONException {
		WifiDataUtil.getPrefs(appContext).edit()
				.putString("DHID_NEW", result.getString("dhid")).commit();
	}

	@Override
	protected List<NameValuePair> getParams() {
		return null;
	}
}
