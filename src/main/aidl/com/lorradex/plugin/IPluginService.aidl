package com.lorradex.plugin;

import com.lorradex.plugin.IPluginStateCallback;

// The plugin service: query and install plugins, follow their state.
interface IPluginService {
    boolean isPluginInstalled(String packageName);
    int getPluginVersion(String pkg);
    boolean installPlugin(String packageName, String path);
    void registerStateCallback(int id, IPluginStateCallback callback);
    void unregisterStateCallback(int id);
}
