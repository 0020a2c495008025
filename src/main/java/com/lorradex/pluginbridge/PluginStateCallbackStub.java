/*
 * Adapts a local PluginStateObserver to the IPluginStateCallback binder stub, so that plugin state
 * changes sent through the binder reach that observer.
 */
package com.lorradex.pluginbridge;

import android.os.RemoteException;

import com.lorradex.meta.ClassTag;
import com.lorradex.plugin.IPluginStateCallback;
import com.lorradex.plugin.PluginStateObserver;

@ClassTag({0, 1, 204, 4})
public class PluginStateCallbackStub extends IPluginStateCallback.Stub {
    public final PluginStateObserver callback;

    public PluginStateCallbackStub(PluginStateObserver callback) {
        this.callback = callback;
    }

    @Override
    public void onPluginStateChanged(String packageName, int state, String extra) throws RemoteException {
        // A null observer turns every notification into a no-op instead of a NullPointerException.
        if (callback != null) {
            callback.onPluginStateChanged(packageName, state, extra);
        }
    }
}
