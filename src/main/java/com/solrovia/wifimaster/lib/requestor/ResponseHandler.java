package com.solrovia.wifimaster.lib.requestor;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public abstract class ResponseHandler {
    public abstract void onData(int i, int i2, InputStream inputStream) throws IOException;

    public abstract void onFailure();

    public final void handleResponse(int i, String str, int i2, InputStream inputStream) throws IOException {
        boolean isZip = false;
        if (inputStream == null) {
            throw new IOException("请求响应的数据流为空");
        } else {
            if (str != null && str.contains("gzip")) {
                isZip = true;
            }
            if (isZip) {
                inputStream = new GZIPInputStream(inputStream);
            }
            onData(i, i2, inputStream);
        }
    }
}
