/*
 * Base for the library's HTTP requests. A subclass supplies parameters, body, url and response
 * parsing, and execute packs these into a RequestTask. The static package-level helpers report
 * results to the Listener given to execute. By default they run on the main thread through a
 * lazily created Handler, or on the calling thread when postToMainThread is false. A missing
 * network is reported at once as error -3, without creating a task.
 */
package com.solrovia.wifimaster.lib.requestor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.wifimaster.lib.util.DeviceInfo;
import com.solrovia.wifimaster.lib.util.IntentUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public abstract class HttpRequestor {
    private RequestTask connector;
    public boolean enabled;
    private Handler handler;
    protected Context appContext;
    /**
     * Replaced on each execute, so callbacks go to the most recent listener.
     */
    protected Listener listener;
    private String url;

    private RequestTask.HttpMethod requestMethod;

    /**
     * True by default. When false, callbacks run on whatever thread invokes the helpers.
     */
    boolean postToMainThread;

    private boolean running;

    private boolean started;
    int attemptLimit;
    private RequestTask.RequestCallback responseParser;

    private int retryCount;
    static final int MAX_ATTEMPTS = 7;

    public interface Listener {
        void onComplete();

        void onError(HttpRequestor requestor, int code);
    }

    public interface SimpleListener extends Listener {
    }

    static boolean isRunning(HttpRequestor requestor) {
        return false;
    }

    public HttpRequestor(Context context) {
        this.retryCount = 0;
        this.requestMethod = RequestTask.HttpMethod.POST;
        this.attemptLimit = -1;
        this.postToMainThread = true;
        this.running = false;
        this.enabled = false;
        this.url = "";
        this.started = false;
        this.responseParser = new RequestTask.RequestCallback(this);
        this.appContext = context.getApplicationContext();
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public void execute(Listener onCompleteListener) {
        this.listener = onCompleteListener;
        if (!IntentUtils.isNetworkAvailable(this.appContext)) {
            notifyError(-3);
            return;
        }
        // The task uses the url from setUrl, which is empty unless set, plus the subclass's
        // parameters and body. The method is POST unless a subclass calls setMethod.
        this.connector = new RequestTask(this.appContext, getParams(), 0, this.responseParser, this.url);
        this.connector.setMethod(this.requestMethod);
        this.connector.setBody(getBody());
        this.connector.setLowPriority(false);
        this.connector.setUrlBuilder(new RequestTask.UrlBuilder(this));
        this.connector.execute();
    }

    // Removes each given parameter from the query string of the url.
    static String removeParams(HttpRequestor requestor, String url, List<NameValuePair> params) {
        if (params != null) {
            Iterator<NameValuePair> iterator = params.iterator();
            while (iterator.hasNext()) {
                // For each name, the pattern matches ?name= or &name= up to the next & or ?. For
                // example, with a?x=1&y=2, x matches ?x=1 and the url becomes a?&y=2, while y
                // matches &y=2 and leaves a?x=1.
                Matcher matcher = Pattern.compile("[\\?\\&]" + iterator.next().getName()
                        + "\\=[^\\&\\?]*").matcher(url);
                if (matcher.find()) {
                    // If the first match begins with ?, every match is replaced by ?, so the query
                    // keeps its leading ?. Otherwise the matches are removed.
                    if (matcher.group().startsWith("?")) {
                        url = matcher.replaceAll("?");
                        continue;
                    }
                    url = matcher.replaceAll("");
                }
            }
            return url;
        }
        return url;
    }

    static void notifyComplete(HttpRequestor requestor) {
        if (requestor.listener != null) {
            if (requestor.postToMainThread) {
                // CompleteRunnable reads the listener when it runs, so an execute in between would
                // redirect the callback to the newer listener.
                requestor.getHandler().post(new CompleteRunnable(requestor));
            } else {
                requestor.listener.onComplete();
            }
        }
    }

    static void dispatchError(HttpRequestor requestor, int code) {
        requestor.notifyError(code);
    }

    private void notifyError(final int code) {
        if (this.listener != null) {
            if (this.postToMainThread) {
                // The code is captured when the runnable is posted, but the listener is read when
                // it runs.
                getHandler().post(new Runnable() {
                    public final void run() {
                        HttpRequestor.this.listener.onError(HttpRequestor.this, code);
                    }

                });
            } else {
                this.listener.onError(this, code);
            }
        }
    }

    static void notifySimpleListener(HttpRequestor requestor) {
        if (requestor.listener != null && requestor.listener instanceof SimpleListener) {
            if (requestor.postToMainThread) {
                requestor.getHandler().post(new SimpleListenerRunnable(requestor));
            } else {
                Listener listener = requestor.listener;
            }
        }
    }

    /**
     * Synchronized because the helpers may be called from worker threads. The Handler is bound to
     * the main looper whichever thread creates it.
     */
    private synchronized Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        return this.handler;
    }

    protected final void setMethod(RequestTask.HttpMethod httpMethod) {
        this.requestMethod = httpMethod;
    }

    static void onMessage(HttpRequestor requestor, String message) {
    }

    /**
     * Returns a fragment that starts with &, meant to follow an url that already has a query. Only
     * dm and chl are url-encoded, the other DeviceInfo values are appended as they are, and mt is
     * always 4.
     */
    public static String buildCommonParams() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("&imei=").append(DeviceInfo.imei).append("&mt=").append("4").append("&pid=")
                .append(DeviceInfo.pid).append("&sv=").append(DeviceInfo.sv).append("&xsv=")
                .append(DeviceInfo.xsv).append("&osv=").append(DeviceInfo.osv).append("&dm=")
                .append(URLEncoder.encode(DeviceInfo.dm)).append("&chl=").append(URLEncoder.encode(DeviceInfo.chl))
                .append("&nt=").append(DeviceInfo.nt).append("&lan=").append(DeviceInfo.lan);
        return buffer.toString();
    }

    protected abstract List<NameValuePair> getParams();

    /**
     * Returns whether the response was accepted.
     */
    protected abstract boolean parseResponse(String response) throws JSONException, Exception;

    protected abstract byte[] getBody();

    protected abstract String getUrl();
}
