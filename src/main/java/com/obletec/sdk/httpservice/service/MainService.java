/*
 * Android service that initializes the HTTP service and SDK when created, and gives a request
 * binder to clients that bind with the interface's class name as the action. Each request call on
 * that binder is handed, with its callback, to the shared dispatcher. When destroyed, it stops the
 * lifecycle and then signals its own process.
 */
package com.obletec.sdk.httpservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import com.obletec.sdk.httpservice.aidl.HttpServiceInterface;
import com.obletec.sdk.httpservice.aidl.ResponseCallback;
import com.obletec.sdk.httpservice.core.HttpServiceBootstrap;
import com.obletec.sdk.httpservice.core.RequestDispatcher;
import com.obletec.sdk.httpservice.lifecycle.ServiceLifecycle;
import com.obletec.sdk.net.request.HttpRequest;
import com.obletec.sdk.startup.SdkStarter;
import com.obletec.sdk.util.Log;

/**
 * Http服务主进程服务
 */
public class MainService extends Service {
    /**
     * 主进程实现接口
     */
    private class RequestBinder extends Binder implements HttpServiceInterface {
        /**
         * 处理请求
         * 
         * @param req
         *            请求对象
         * @param cb
         *            请求回调
         */
        @Override
        public void request(HttpRequest req, ResponseCallback cb) {
            // The dispatcher singleton does the work, and it receives cb so the response can be
            // reported back to the caller.
            RequestDispatcher.getInstance().dispatch(req, cb);
        }
    }
    
    @Override
    public void onCreate() {
        // Startup order is bootstrap, then SDK start, then lifecycle start; onDestroy undoes only
        // the lifecycle.
        HttpServiceBootstrap.init(this);
        Log.d("MainService", "MainService onCreate");
        Log.trace(getClass(), "Enter");
        SdkStarter.start(this);
        ServiceLifecycle.start(this);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("MainService", "MainService onBind: " + intent.getAction());
        // Only an action equal to the interface's fully qualified class name gets a binder, and
        // each such bind creates a new one. Any other action, or none at all, returns null, so the
        // client gets no interface.
        if (HttpServiceInterface.class.getName().equals(intent.getAction())) {
            return new RequestBinder();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        ServiceLifecycle.stop();
        Log.d("MainService", "MainService onDestroy");
        // 只退出当前进程
        Process.sendSignal(Process.myPid(), Process.SIGNAL_QUIT);
        // SIGNAL_KILL ends this process at once, so nothing in it keeps running after the service
        // is destroyed.
        Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
        Log.trace(getClass(), "after ondestroy");
    }
    
}
