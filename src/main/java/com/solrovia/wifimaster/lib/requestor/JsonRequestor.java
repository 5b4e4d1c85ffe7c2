package com.solrovia.wifimaster.lib.requestor;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequestor extends HttpRequestor {
    private int errorNo = -1;

    private String requestUrl;

    protected abstract void parseJson(JSONObject jSONObject) throws JSONException, Exception;

    public JsonRequestor(Context context, String str) {
        super(context);
        this.requestUrl = str;
        setMethod(RequestTask.HttpMethod.GET);
    }

    protected final String getUrl() {
        return this.requestUrl;
    }

    public final void execute(Listener onCompleteListener) {
        super.execute(onCompleteListener);
    }

    protected synchronized boolean parseResponse(String response) throws JSONException, Exception {
        boolean flag = false;
        if (!TextUtils.isEmpty(response)) {
            JSONObject jSONObject = new JSONObject(response);
            this.errorNo = jSONObject.optInt("error_no", 0);
            jSONObject.optString("message");
            if (this.errorNo == 0) {
                if (jSONObject.has("ResponseObject")) {
                    parseJson(jSONObject.getJSONArray("ResponseObject").getJSONObject(0));
                }
                if (jSONObject.has("Result")) {
                    parseJson(jSONObject.getJSONObject("Result"));
                }
                flag = true;
            }
        }
        return flag;
    }

    protected byte[] getBody() {
        return null;
    }
}
