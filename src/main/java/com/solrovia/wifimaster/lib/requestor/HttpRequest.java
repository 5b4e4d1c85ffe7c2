/*
 * Holds the url, method and parameter list of one request, and turns the parameters into a UTF-8
 * form body on demand. The setters store the references they are given, and getBody reads the list
 * again on every call.
 */
package com.solrovia.wifimaster.lib.requestor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One request as HttpConnector sends it: url, method and parameters; a POST without an explicit
 * body sends the parameters as a url-encoded form.
 */
public final class HttpRequest {
    private static final String CHARSET = "UTF-8";

    private String url;
    private List<NameValuePair> params;
    private RequestTask.HttpMethod method;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public RequestTask.HttpMethod getMethod() {
        return method;
    }

    public void setMethod(RequestTask.HttpMethod method) {
        this.method = method;
    }

    /** The parameters as name=value pairs joined by '&', or null when there are none. */
    public byte[] getBody() {
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder form = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Each name and value is percent-encoded separately. A null value keeps its name
                // with an empty value, so [(a, "1 2"), (b, null)] becomes a=1+2&b=.
                form.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
                if (pair.getValue() != null) {
                    form.append(URLEncoder.encode(pair.getValue(), CHARSET));
                }
            }
            return form.toString().getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /** The charset parameter of the request's Content-Type. */
    public String getCharset() {
        return "charset=" + CHARSET;
    }
}
