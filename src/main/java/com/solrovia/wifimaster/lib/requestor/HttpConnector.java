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
    private int retryCount;
    private HttpRequest request;

    private byte[] body;

    private Context appContext;
    private String host;

    private HttpConnector(Context appContext2, String str, RequestTask.HttpMethod httpMethod, List<NameValuePair> list, HttpRequest httpRequest, String str2) {
        this.retryCount = 0;
        this.appContext = appContext2.getApplicationContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
        this.request = new HttpRequest();
        this.request.setUrl(str);
        this.request.setParams(list);
        this.request.setMethod(httpMethod);
        this.host = str2;

    }

    public HttpConnector(Context appContext2, String str, RequestTask.HttpMethod httpMethod, List<NameValuePair> list, String str2) {
        this(appContext2, str, httpMethod, list, null, str2);

    }

    public final void setBody(byte[] bArr) {
        this.body = bArr;
    }

    public final void send(int i, ResponseHandler responseHandler) {
        if (this.request.getUrl() == null) {
            throw new NullPointerException("请求地址不能为空");
        } else if (!WifiDataUtil.respondFromCache(this.appContext, this.request.getUrl(), responseHandler)) {
            while (this.retryCount < 3) {
                try {
                    HttpURLConnection openConnection = openConnection(this.request, this.host);
                    responseHandler.handleResponse(openConnection.getResponseCode(), openConnection.getContentEncoding(), openConnection.getContentLength(), openConnection.getInputStream());
                    return;
                } catch (SocketTimeoutException e) {
                    waitAfterFailure(e);
                } catch (ConnectTimeoutException e2) {
                    waitAfterFailure(e2);
                } catch (MalformedURLException e3) {
                    waitAfterFailure(e3);
                } catch (IOException e4) {
                    waitAfterFailure(e4);
                } catch (Exception e5) {
                    waitAfterFailure(e5);
                }
            }
            responseHandler.onFailure();
        }

    }

    private HttpURLConnection openConnection(HttpRequest httpRequest, String str) throws IOException, Exception {
        HttpURLConnection httpURLConnection = null;
        URL url = new URL(httpRequest.getUrl());
        System.currentTimeMillis();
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
                String str2 = (String) key;
                httpURLConnection.addRequestProperty(str2, (String) headers.get(str2));
            }
        }
        if (!TextUtils.isEmpty(str)) {
            httpURLConnection.setRequestProperty("Host", str);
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
                if (TextUtils.isEmpty(httpURLConnection.getRequestProperty("Content-Type"))) {
                    httpURLConnection.addRequestProperty("Content-Type", httpRequest.getMethod() == RequestTask.HttpMethod.POST_ENCRYPT ? new StringBuilder("multipart/form-data;").append(httpRequest.getCharset()).toString() : new StringBuilder("application/x-www-form-urlencoded;").append(httpRequest.getCharset()).toString());
                }
                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                dataOutputStream.write(body);
                dataOutputStream.close();
            } else {
                httpURLConnection.setFixedLengthStreamingMode(0);
            }
        } else if (httpRequest.getMethod() == RequestTask.HttpMethod.GET) {
            httpURLConnection.setRequestMethod("GET");
        }
        httpURLConnection.connect();
        int responseCode = httpURLConnection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            throw new IOException(new StringBuilder("responseCode = ").append(responseCode).toString());
        }
        if (isWifiConnected) {
            WifiDataUtil.onEvent(MoboWiFiLib.mCtx, "request_success_wifi");
            System.currentTimeMillis();
        } else {
            WifiDataUtil.onEvent(MoboWiFiLib.mCtx, "request_success_unwifi");
            System.currentTimeMillis();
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
