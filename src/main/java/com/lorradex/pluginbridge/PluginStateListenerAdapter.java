/*
 * Bridges Zeus plugin state notifications to an IPluginStateCallback, and carries the id that
 * PluginBridge uses to find and unregister it.
 */
package com.lorradex.pluginbridge;

import android.os.RemoteException;

import com.lorradex.meta.ClassTag;
import com.lorradex.plugin.IPluginStateCallback;
import com.bytedance.pangle.ZeusPluginStateListener;

@ClassTag({0, 1, 204, 6})
public class PluginStateListenerAdapter extends ZeusPluginStateListener {

    public final int listenerId;
    public final IPluginStateCallback callback;

    public PluginStateListenerAdapter(IPluginStateCallback callback, int id) {
        this.callback = callback;
        this.listenerId = id;
    }

    public int getListenerId() {
        return listenerId;
    }

    @Override
    public void onStateChangeOnCurThread(String packageName, int state, Object... params) {
        // Only states 5, 6 and 7 are forwarded; all others are dropped. The first extra parameter,
        // if any, becomes the message text through String.valueOf. A null element becomes "null",
        // and no parameters give "".
        if (state == 5 || state == 7 || state == 6) {
            String errorMsg = "";
            try {
                if (params != null && params.length > 0) {
                    errorMsg = String.valueOf(params[0]);
                }
                // A RemoteException thrown by the callback is caught and discarded, so it never
                // reaches the caller of onStateChangeOnCurThread.
                callback.onPluginStateChanged(packageName, state, errorMsg);
            } catch (RemoteException e) {
            }
        }
    }
}
