/*
 * Carries a requestor so that notifyComplete can post its listener's onComplete to the main
 * thread.
 */
package com.solrovia.wifimaster.lib.requestor;

final class CompleteRunnable implements Runnable {
    private HttpRequestor requestor;

    CompleteRunnable(HttpRequestor httpRequestor) {
        this.requestor = httpRequestor;
    }

    public final void run() {
        this.requestor.listener.onComplete();
    }
}
