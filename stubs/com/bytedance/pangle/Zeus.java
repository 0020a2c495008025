// Stand-in for the plugin host's entry point: registers state listeners.
package com.bytedance.pangle;

import com.lorradex.plugin.PluginListenerRegistry;

public final class Zeus {
    private Zeus() {
    }

    public static void registerPluginStateListener(ZeusPluginStateListener listener) {
        PluginListenerRegistry.getInstance().getListeners().add(listener);
    }
}
