package com.solrovia.wifimaster.lib.requestor;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class ApiUrls {
    private String baseUrl;
    private HashMap<String, String> urlMap;
    private static ApiUrls instance;

    static {
        ApiUrls.instance = null;
    }

    public static String getBaseUrl() {
        return "http://tools.vendor.example/wifi/api.ashx";
    }

    public static String getAct2Url() {
        return new StringBuilder(String.valueOf("http://tools.vendor.example/wifi/api.ashx")).append("?act=2&iv=2").toString();
    }

    public static String getAct3Url() {
        return new StringBuilder(String.valueOf("http://tools.vendor.example/wifi/api.ashx")).append("?act=3&iv=2").toString();
    }

    public static String getAct6Url() {
        return new StringBuilder(String.valueOf("http://tools.vendor.example/wifi/api.ashx")).append("?act=6&iv=2").toString();
    }

    public static String getAct7Url() {
        return new StringBuilder(String.valueOf("http://tools.vendor.example/wifi/api.ashx")).append("?act=7&iv=2").toString();
    }

    public static String getAct8Url() {
        return new StringBuilder(String.valueOf("http://tools.vendor.example/wifi/api.ashx")).append("?act=8&iv=2").toString();
    }

    public static String getUpdateCheckUrl() {
        return new StringBuilder(String.valueOf("http://update.vendor.example/checkupdate.ashx")).append("?act=1").toString();
    }

    public static String getUserUrl() {
        return new StringBuilder(String.valueOf("http://tools.vendor.example/user.ashx")).append("?act=1").toString();
    }

    private ApiUrls(Context appContext) {
        new HashMap<String, String>();
        this.baseUrl = "http://tools.vendor.example/wifi/api.ashx";
        this.urlMap = new HashMap<String, String>();
        appContext.getApplicationContext();
        registerAnnotatedUrls();

    }

    public static synchronized ApiUrls getInstance(Context context) {
        ApiUrls localApiUrls;
        if (ApiUrls.instance == null) {
            ApiUrls.instance = new ApiUrls(context);
        }
        localApiUrls = ApiUrls.instance;
        return localApiUrls;
    }

    // Maps each public field annotated with @Default to its url; relative paths get the base url.
    private void registerAnnotatedUrls() {
        Field[] arrayOfField = getClass().getFields();
        int i = arrayOfField.length;
        for (int j = 0; ; j++) {
            if (j >= i)
                return;
            Field localField = arrayOfField[j];
            Default localApiUrls = (Default) localField.getAnnotation(Default.class);
            if ((localApiUrls != null) && (!TextUtils.isEmpty(localApiUrls.value()))) {
                try {
                    String str = localApiUrls.value();
                    if (str.startsWith("/")) {
                        str = this.baseUrl + str;
                    }
                    this.urlMap.put(localField.get(this).toString(), str);
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
        }
    }
}
