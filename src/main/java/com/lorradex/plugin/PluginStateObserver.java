package com.lorradex.plugin;

/**
 * A local listener for plugin state changes, handed across processes inside a
 * PluginStateCallbackStub.
 */
public interface PluginStateObserver {
    /**
     * Called for each state change of the named plugin package.
     */
    void onPluginStateChanged(String packageName, int state, String extra);
}
