package com.lorradex.plugin;

// Told of a plugin's state changes across processes.
interface IPluginStateCallback {
    void onPluginStateChanged(String packageName, int state, String extra);
}
