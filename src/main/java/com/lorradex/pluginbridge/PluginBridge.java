/*
 * Serves plugin management calls arriving through the IPluginService binder interface, as a
 * process-wide singleton. Queries and installs go straight to PluginManager. State callbacks are
 * wrapped in PluginStateListenerAdapter, tagged with a caller-chosen id and registered with Zeus.
 * Unregistering searches the adapters held by PluginListenerRegistry for that id, so the id passed
 * to registerStateCallback is the handle for later removal.
 */
package com.lorradex.pluginbridge;

import com.lorradex.meta.ClassTag;
import com.lorradex.plugin.IPluginService;
import com.lorradex.plugin.IPluginStateCallback;
import com.lorradex.plugin.PluginListenerRegistry;
import com.bytedance.pangle.GlobalParam;
import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.ZeusPluginStateListener;
import com.bytedance.pangle.plugin.PluginManager;

import java.io.File;
import java.util.List;

@ClassTag({0, 1, 204, 3})
public class PluginBridge extends IPluginService.Stub {
    public volatile static PluginBridge instance;

    // Double-checked locking. The outer test skips the lock once the instance exists, and the
    // inner test stops two threads that both saw null from creating two instances. The volatile
    // field makes the fully constructed object visible to other threads.
    public static PluginBridge getInstance() {
        if (instance == null) {
            synchronized (PluginBridge.class) {
                if (instance == null) {
                    instance = new PluginBridge();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isPluginInstalled(String packageName) {
        return PluginManager.getInstance().checkPluginInstalled(packageName);
    }

    @Override
    public int getPluginVersion(String pkg) {
        return PluginManager.getInstance().getPlugin(pkg).getVersion();
    }

    @Override
    public boolean installPlugin(String packageName, String path) {
        // The package and path are passed to the reporter before syncInstall runs, and
        // syncInstall's boolean result is returned unchanged.
        GlobalParam.getInstance().getReporter()
                .a("zeus_stage_plugin_install", "start install pkg:" + packageName + ", path:" + path);
        return PluginManager.getInstance().syncInstall(packageName, new File(path));
    }

    @Override
    public void registerStateCallback(int id, IPluginStateCallback callback) throws android.os.RemoteException {
        Zeus.registerPluginStateListener(new PluginStateListenerAdapter(callback, id));
    }

    @Override
    public void unregisterStateCallback(int id) throws android.os.RemoteException {
        List<ZeusPluginStateListener> listenerList = PluginListenerRegistry.getInstance().getListeners();
        ZeusPluginStateListener targetListener = null;
        // Only the first adapter with a matching id is taken, and listeners of other types are
        // skipped. An id registered twice therefore needs two calls to remove both.
        for (ZeusPluginStateListener listener : listenerList) {
            if (listener instanceof PluginStateListenerAdapter) {
                if (((PluginStateListenerAdapter) listener).getListenerId() == id) {
                    targetListener = listener;
                    break;
                }
            }
        }
        // An unknown id leaves the list unchanged and raises nothing.
        if (targetListener != null) {
            listenerList.remove(targetListener);
        }
    }
}
