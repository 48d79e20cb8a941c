/*
 * Base activity that forwards network state changes to subclasses: onCreate wraps the two abstract
 * hooks in an anonymous NetChangeObserver and registers it with NetStateReceiver, and onDestroy
 * unregisters that same instance before the superclass teardown runs.
 */
package com.bravolin.base.common.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravolin.base.common.receiver.NetStateReceiver;
import com.bravolin.base.library.util.net.NetChangeObserver;
import com.bravolin.base.library.util.net.NetworkUtils;

public abstract class BaseNetActivity extends BaseTitleActivity {

    protected NetChangeObserver mNetChangeObserver = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNetChangeObserver = new NetChangeObserver() {
            @Override
            public void onNetConnected(NetworkUtils.NetType type) {
                onNetworkConnected(type);
            }

            @Override
            public void onNetDisConnect() {
                onNetworkDisConnected();
            }
        };
        NetStateReceiver.registerObserver(mNetChangeObserver);
    }

    @Override
    protected void onDestroy() {
        // This passes the instance stored in onCreate, so the field must not be reassigned in
        // between or the registered observer is not the one removed.
        NetStateReceiver.unregisterObserver(mNetChangeObserver);
        super.onDestroy();
    }

    /**
     * 网络连接时调用
     *
     * @param type 网络类型
     */
    protected abstract void onNetworkConnected(NetworkUtils.NetType type);

    /**
     * Called when the registered observer reports a disconnect.
     */
    protected abstract void onNetworkDisConnected();

}
