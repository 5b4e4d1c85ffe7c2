package com.solrovia.wifimaster.lib.connect.task;

import android.content.Context;

import com.solrovia.wifimaster.lib.requestor.ApiUrls;
import com.solrovia.wifimaster.lib.requestor.JsonRequestor;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the update server for the full edition's current version code and download address.
 */
public class UpdateCheckRequest extends JsonRequestor {

	public String versionCode;

	public String fileUrl;

	public UpdateCheckRequest(Context context) {
		super(context, ApiUrls.getUpdateCheckUrl());
	}

	@Override
	protected void parseJson(JSONObject result) throws JSONException {
		versionCode = result.getString("versionCode");
		fileUrl = result.getString("fileUrl");
	}

	@Override
	protected List<NameValuePair> getParams() {
		return null;
	}
}
