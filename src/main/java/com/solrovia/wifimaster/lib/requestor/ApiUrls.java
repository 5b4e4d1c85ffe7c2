/*
 * Supplies the server endpoints used by the request classes. The static getters build each API
 * endpoint from one base address by appending a fixed act number and iv=2 as the query. The lazily
 * created singleton also maps the values of @Default-annotated public fields to their full urls.
 */
package com.solrovia.wifimaster.lib.requestor;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class ApiUrls {
    private String baseUrl;
    private HashMap<String, String> urlMap;
    private static ApiUrls instance;

    public static String getBaseUrl() {
        return "http://tools.vendor.example/wifi/api.ashx";
    }

    /**
     * For example, getAct3Url returns the base address followed by ?act=3&iv=2. Because a query is
     * already present, any further parameters must begin with &.
     */
    public static String getAct2Url() {
        return getBaseUrl() + "?act=2&iv=2";
    }

    public static String getAct3Url() {
        return getBaseUrl() + "?act=3&iv=2";
    }

    public static String getAct6Url() {
        return getBaseUrl() + "?act=6&iv=2";
    }

    public static String getAct7Url() {
        return getBaseUrl() + "?act=7&iv=2";
    }

    public static String getAct8Url() {
        return getBaseUrl() + "?act=8&iv=2";
    }

    public static String getUpdateCheckUrl() {
        return "http://update.vendor.example/checkupdate.ashx?act=1";
    }

    public static String getUserUrl() {
        return "http://tools.vendor.example/user.ashx?act=1";
    }

    private ApiUrls(Context appContext) {
        this.baseUrl = "http://tools.vendor.example/wifi/api.ashx";
        this.urlMap = new HashMap<String, String>();
        registerAnnotatedUrls();

    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized ApiUrls getInstance(Context context) {
        if (ApiUrls.instance == null) {
            ApiUrls.instance = new ApiUrls(context);
        }
        return ApiUrls.instance;
    }

    // Maps each public field annotated with @Default to its url; relative paths get the base url.
    private void registerAnnotatedUrls() {
        // getFields returns only public fields, including inherited ones, so private or protected
        // fields are never registered.
        Field[] fields = getClass().getFields();
        int count = fields.length;
        for (int i = 0; ; i++) {
            if (i >= count)
                return;
            Field field = fields[i];
            Default annotation = field.getAnnotation(Default.class);
            if ((annotation != null) && (!TextUtils.isEmpty(annotation.value()))) {
                try {
                    String url = annotation.value();
                    // A value such as /list becomes baseUrl followed by /list. Values that don't
                    // start with a slash are stored as given.
                    if (url.startsWith("/")) {
                        url = this.baseUrl + url;
                    }
                    // The map key is the field's current value as a string. A null field value
                    // throws, the exception is printed and that field is skipped.
                    this.urlMap.put(field.get(this).toString(), url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
