/*
 * Runs one request on its own thread. The caller sets method, body, priority and an optional
 * UrlBuilder, then execute fixes the final url and starts a thread that hands everything to
 * HttpConnector together with a RequestCallback. The callback reads the whole answer as UTF-8
 * text, lets the HttpRequestor parse it, and reports success or one of two error codes through
 * HttpRequestor's static methods. UrlBuilder rewrites the url so the common device parameters
 * appear exactly once.
 */
package com.solrovia.wifimaster.lib.requestor;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends one HttpRequestor's request through HttpConnector on a background thread and hands the
 * answer back to the requestor.
 */
public final class RequestTask {
    /** Error code when the server answered but the requestor rejected the answer. */
    static final int ERROR_RESPONSE = -1;
    /** Error code when no answer came (every attempt failed). */
    static final int ERROR_NETWORK = -2;

    public enum HttpMethod {
        GET, POST, POST_ENCRYPT
    }

    private final Context appContext;
    private final List<NameValuePair> params;
    private final int requestId;
    private final RequestCallback callback;
    private final String url;
    /**
     * Set these before execute. The thread reads method and body only when it runs.
     */
    private HttpMethod method = HttpMethod.GET;
    private byte[] body;
    private boolean lowPriority;
    private UrlBuilder urlBuilder;

    public RequestTask(Context context, List<NameValuePair> params, int requestId,
            RequestCallback callback, String url) {
        this.appContext = context.getApplicationContext();
        this.params = params;
        this.requestId = requestId;
        this.callback = callback;
        this.url = url;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setLowPriority(boolean lowPriority) {
        this.lowPriority = lowPriority;
    }

    public void setUrlBuilder(UrlBuilder urlBuilder) {
        this.urlBuilder = urlBuilder;
    }

    public void execute() {
        // The url is built on the calling thread, at execute time. An empty url is replaced by the
        // requestor's own only when a UrlBuilder is set.
        final String finalUrl = urlBuilder != null ? urlBuilder.build(url) : url;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                HttpConnector connector = new HttpConnector(appContext, finalUrl, method, params, null);
                connector.setBody(body);
                connector.send(requestId, callback);
            }
        }, "RequestTask-" + requestId);
        // Low-priority tasks run at Thread.MIN_PRIORITY; others keep the priority inherited from
        // the calling thread.
        if (lowPriority) {
            thread.setPriority(Thread.MIN_PRIORITY);
        }
        thread.start();
    }

    /** Reads the answer as text and lets the requestor parse it, then reports the outcome. */
    public static class RequestCallback extends ResponseHandler {
        private final HttpRequestor requestor;

        public RequestCallback(HttpRequestor requestor) {
            this.requestor = requestor;
        }

        @Override
        public void onData(int status, int length, InputStream inputStream) throws IOException {
            // The announced length only sizes the buffer, and a zero or unknown length starts at
            // 1024 bytes. The loop reads to the end of the stream either way.
            ByteArrayOutputStream text = new ByteArrayOutputStream(length > 0 ? length : 1024);
            byte[] buf = new byte[4096];
            int n;
            try {
                while ((n = inputStream.read(buf)) != -1) {
                    text.write(buf, 0, n);
                }
            } finally {
                // The stream is closed even when a read fails; the IOException then propagates and
                // no outcome is reported from here.
                inputStream.close();
            }
            boolean accepted;
            try {
                accepted = requestor.parseResponse(text.toString("UTF-8"));
            } catch (Exception e) {
                // A parser that throws counts as a rejected answer, so every parsed answer ends in
                // exactly one notifyComplete or dispatchError.
                e.printStackTrace();
                accepted = false;
            }
            if (accepted) {
                HttpRequestor.notifyComplete(requestor);
            } else {
                HttpRequestor.dispatchError(requestor, ERROR_RESPONSE);
            }
        }

        @Override
        public void onFailure() {
            HttpRequestor.dispatchError(requestor, ERROR_NETWORK);
        }
    }

    /** Appends the common device parameters to the requestor's url, replacing any already there. */
    public static class UrlBuilder {
        private final HttpRequestor requestor;

        public UrlBuilder(HttpRequestor requestor) {
            this.requestor = requestor;
        }

        /** The given url, or the requestor's own when it is empty, with the common parameters. */
        public String build(String url) {
            if (TextUtils.isEmpty(url)) {
                url = requestor.getUrl();
            }
            String common = HttpRequestor.buildCommonParams();
            List<NameValuePair> commonParams = new ArrayList<NameValuePair>();
            // The common string starts with one separator character, which is dropped here. Each
            // pair splits at its first '=', so a value may itself contain '='.
            for (String pair : common.substring(1).split("&")) {
                int eq = pair.indexOf('=');
                commonParams.add(new BasicNameValuePair(pair.substring(0, eq), pair.substring(eq + 1)));
            }
            url = HttpRequestor.removeParams(requestor, url, commonParams);
            // With no query yet, the dropped separator is replaced by '?'; otherwise common is
            // appended with its own leading character. With a common string such as "&a=1", h/p
            // becomes h/p?a=1 and h/p?x=3 becomes h/p?x=3&a=1.
            if (url.indexOf('?') < 0) {
                return url + "?" + common.substring(1);
            }
            return url + common;
        }
    }
}
