/*
 * Gives one process-wide network broadcast to many listeners. registerNetworkStateReceiver
 * installs a single receiver on the application context. Observers join and leave a shared static
 * list, which is guarded by the class lock. On each connectivity broadcast, onReceive looks up the
 * network type once and calls every listed observer with either a disconnect or a
 * connected-with-type.
 */
package com.bravolin.base.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bravolin.base.library.util.net.NetChangeObserver;
import com.bravolin.base.library.util.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态广播: 网络变化时通知已注册的观察者
 */
public class NetStateReceiver extends BroadcastReceiver {
    /**
     * Static, so the list lives for the whole process, and an observer stays listed until
     * unregisterObserver removes it.
     */
    private static final List<NetChangeObserver> sObservers = new ArrayList<>();
    private static NetStateReceiver sReceiver;

    /**
     * 注册网络状态广播(BaseManager.init 时调用一次)
     */
    public static synchronized void registerNetworkStateReceiver(Context context) {
        if (sReceiver == null) {
            sReceiver = new NetStateReceiver();
            // The receiver is registered on the application context, so it does not depend on the
            // activity that happened to call this; later calls do nothing.
            context.getApplicationContext().registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void registerObserver(NetChangeObserver observer) {
        // Null is ignored and a duplicate is not added, so an observer registered twice is still
        // called once per broadcast.
        if (observer != null && !sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static synchronized void unregisterObserver(NetChangeObserver observer) {
        if (observer != null) {
            sObservers.remove(observer);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkUtils.NetType type = NetworkUtils.getNetworkType(context);
        List<NetChangeObserver> observers;
        synchronized (NetStateReceiver.class) {
            // The list is copied under the lock and the observers are called outside it. An
            // observer may then register or unregister during its callback without touching the
            // list being walked, and a slow observer does not hold the lock.
            observers = new ArrayList<>(sObservers);
        }
        for (NetChangeObserver observer : observers) {
            // NONE means no connection; every other type counts as connected and is passed on to
            // the observer.
            if (type == NetworkUtils.NetType.NONE) {
                observer.onNetDisConnect();
            } else {
                observer.onNetConnected(type);
            }
        }
    }
}
