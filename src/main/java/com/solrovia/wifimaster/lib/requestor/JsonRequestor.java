/*
 * Base for requests answered with JSON, sent as GET with no body to the url given at construction.
 * parseResponse checks error_no and passes the payload object to the subclass's parseJson.
 */
package com.solrovia.wifimaster.lib.requestor;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequestor extends HttpRequestor {
    private int errorNo = -1;

    private String requestUrl;

    protected abstract void parseJson(JSONObject result) throws JSONException, Exception;

    public JsonRequestor(Context context, String url) {
        super(context);
        this.requestUrl = url;
        setMethod(RequestTask.HttpMethod.GET);
    }

    protected final String getUrl() {
        return this.requestUrl;
    }

    public final void execute(Listener onCompleteListener) {
        super.execute(onCompleteListener);
    }

    protected synchronized boolean parseResponse(String response) throws JSONException, Exception {
        boolean accepted = false;
        if (!TextUtils.isEmpty(response)) {
            JSONObject json = new JSONObject(response);
            // A missing error_no counts as 0, so a response without it is accepted.
            this.errorNo = json.optInt("error_no", 0);
            if (this.errorNo == 0) {
                // Only the first element of a ResponseObject array is parsed. If Result is also
                // present, parseJson runs twice, and with neither key the response is still
                // accepted. For example, error_no 0 with a Result object calls parseJson once and
                // returns true.
                if (json.has("ResponseObject")) {
                    parseJson(json.getJSONArray("ResponseObject").getJSONObject(0));
                }
                if (json.has("Result")) {
                    parseJson(json.getJSONObject("Result"));
                }
                accepted = true;
            }
        }
        return accepted;
    }

    protected byte[] getBody() {
        return null;
    }
}
