/*
 * Performs one HTTP request and blocks the calling thread while it runs. send first offers the
 * request to WifiDataUtil's cache. If the cache does not answer it, send calls openConnection up
 * to three times, pausing one second after each failure, and passes the stream of the first 2xx
 * response to the ResponseHandler. openConnection builds the HttpURLConnection, writes a POST body
 * if there is one, and records start and success events tagged by whether Wi-Fi was connected.
 */
package com.solrovia.wifimaster.lib.requestor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.MoboWiFiLib;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

public final class HttpConnector {
    /**
     * Counts failed attempts on this instance and is never reset, so the three-attempt limit
     * covers every send made on the same object.
     */
    private int retryCount;
    private HttpRequest request;

    private byte[] body;

    private Context appContext;
    private String host;

    private HttpConnector(Context context, String url, RequestTask.HttpMethod httpMethod, List<NameValuePair> params, HttpRequest httpRequest, String host) {
        this.retryCount = 0;
        this.appContext = context.getApplicationContext();
        // Before Froyo, keep-alive is turned off through a process-wide system property, which
        // affects every HttpURLConnection in the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
        this.request = new HttpRequest();
        this.request.setUrl(url);
        this.request.setParams(params);
        this.request.setMethod(httpMethod);
        this.host = host;

    }

    public HttpConnector(Context context, String url, RequestTask.HttpMethod httpMethod, List<NameValuePair> params, String host) {
        this(context, url, httpMethod, params, null, host);

    }

    /**
     * A body set here takes precedence over the HttpRequest's own body when a POST is sent.
     */
    public final void setBody(byte[] body) {
        this.body = body;
    }

    public final void send(int requestId, ResponseHandler responseHandler) {
        if (this.request.getUrl() == null) {
            throw new NullPointerException("请求地址不能为空");
        } else if (!WifiDataUtil.respondFromCache(this.appContext, this.request.getUrl(), responseHandler)) {
            while (this.retryCount < 3) {
                try {
                    HttpURLConnection connection = openConnection(this.request, this.host);
                    // Exceptions from handleResponse, such as an IOException thrown by onData, are
                    // caught below like connection errors, so the whole request is repeated.
                    responseHandler.handleResponse(connection.getResponseCode(), connection.getContentEncoding(), connection.getContentLength(), connection.getInputStream());
                    return;
                } catch (SocketTimeoutException e) {
                    waitAfterFailure(e);
                } catch (ConnectTimeoutException e) {
                    waitAfterFailure(e);
                } catch (MalformedURLException e) {
                    waitAfterFailure(e);
                } catch (IOException e) {
                    waitAfterFailure(e);
                } catch (Exception e) {
                    waitAfterFailure(e);
                }
            }
            // Reached only after three failures. With the pauses, the call lasts at least three
            // seconds plus the attempts themselves.
            responseHandler.onFailure();
        }

    }

    private HttpURLConnection openConnection(HttpRequest httpRequest, String host) throws IOException, Exception {
        HttpURLConnection httpURLConnection = null;
        URL url = new URL(httpRequest.getUrl());
        // Wi-Fi state is read once, so the start and success events carry the same tag even if the
        // network changes during the request.
        boolean isWifiConnected = WifiDataUtil.isWifiConnected(MoboWiFiLib.mCtx);
        if (isWifiConnected) {
            WifiDataUtil.onEvent(MoboWiFiLib.mCtx, "request_start_wifi");
        } else {
            WifiDataUtil.onEvent(MoboWiFiLib.mCtx, "request_start_unwifi");
        }
        httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(30000);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setDoInput(true);
        HashMap headers = null;
        if (headers != null) {
            for (Object key : headers.keySet()) {
                String name = (String) key;
                httpURLConnection.addRequestProperty(name, (String) headers.get(name));
            }
        }
        // A non-empty host overrides the Host header, while the connection still goes to the
        // address in the url.
        if (!TextUtils.isEmpty(host)) {
            httpURLConnection.setRequestProperty("Host", host);
        }

        if (httpRequest.getMethod() == RequestTask.HttpMethod.POST || httpRequest.getMethod() == RequestTask.HttpMethod.POST_ENCRYPT) {
            httpURLConnection.setRequestMethod("POST");
            byte[] body = null;
            if (this.body != null) {
                body = this.body;
            } else if (httpRequest.getBody() != null) {
                body = httpRequest.getBody();
            }
            if (body != null) {
                httpURLConnection.setFixedLengthStreamingMode(body.length);
                httpURLConnection.setDoOutput(true);
                // Content-Type is added only when none is already set. POST_ENCRYPT uses
                // multipart/form-data and plain POST uses form-urlencoded, each followed directly
                // by the request's charset string.
                if (TextUtils.isEmpty(httpURLConnection.getRequestProperty("Content-Type"))) {
                    httpURLConnection.addRequestProperty("Content-Type", httpRequest.getMethod() == RequestTask.HttpMethod.POST_ENCRYPT ? "multipart/form-data;" + httpRequest.getCharset() : "application/x-www-form-urlencoded;" + httpRequest.getCharset());
                }
                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                dataOutputStream.write(body);
                dataOutputStream.close();
            } else {
                // A POST without a body still declares a length of zero.
                httpURLConnection.setFixedLengthStreamingMode(0);
            }
        } else if (httpRequest.getMethod() == RequestTask.HttpMethod.GET) {
            httpURLConnection.setRequestMethod("GET");
        }
        httpURLConnection.connect();
        int responseCode = httpURLConnection.getResponseCode();
        // Any status outside 200 to 299 becomes an IOException, so send retries it like a network
        // error.
        if (responseCode < 200 || responseCode > 299) {
            throw new IOException("responseCode = " + responseCode);
        }
        if (isWifiConnected) {
            WifiDataUtil.onEvent(MoboWiFiLib.mCtx, "request_success_wifi");
        } else {
            WifiDataUtil.onEvent(MoboWiFiLib.mCtx, "request_success_unwifi");
        }
        return httpURLConnection;
    }

    private void waitAfterFailure(Exception exception) {
        exception.printStackTrace();
        this.retryCount++;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
