/*
 * Runnable posted to the main thread by notifySimpleListener, holding the requestor whose listener
 * it reads when run.
 */
package com.solrovia.wifimaster.lib.requestor;

final class SimpleListenerRunnable implements Runnable {
    private HttpRequestor requestor;

    SimpleListenerRunnable(HttpRequestor httpRequestor) {
        this.requestor = httpRequestor;
    }

    public final void run() {
        HttpRequestor.Listener listener = this.requestor.listener;
    }
}
