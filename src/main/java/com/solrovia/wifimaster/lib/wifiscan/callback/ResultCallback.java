/*
 * Callback that receives either a single result value or a failure signal.
 */
package com.solrovia.wifimaster.lib.wifiscan.callback;

public interface ResultCallback<T> {
    void onFailure();

    void onResult(T t);
}
