/*
 * Prepares a response stream before handing it to the subclass. A null stream fails with an
 * IOException, and a content encoding containing gzip adds a GZIPInputStream, so onData reads
 * decoded bytes while length stays the value the server sent.
 */
package com.solrovia.wifimaster.lib.requestor;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public abstract class ResponseHandler {
    public abstract void onData(int status, int length, InputStream inputStream) throws IOException;

    public abstract void onFailure();

    public final void handleResponse(int status, String encoding, int length, InputStream inputStream) throws IOException {
        boolean isZip = false;
        if (inputStream == null) {
            throw new IOException("请求响应的数据流为空");
        } else {
            if (encoding != null && encoding.contains("gzip")) {
                isZip = true;
            }
            if (isZip) {
                inputStream = new GZIPInputStream(inputStream);
            }
            onData(status, length, inputStream);
        }
    }
}
