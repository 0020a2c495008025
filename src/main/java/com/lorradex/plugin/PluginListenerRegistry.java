package com.lorradex.plugin;

import com.bytedance.pangle.ZeusPluginStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the plugin state listeners that the plugin host notifies; getListeners() is the live list.
 */
public final class PluginListenerRegistry {
    private static final PluginListenerRegistry INSTANCE = new PluginListenerRegistry();

    /**
     * Copy-on-write lets the host iterate while listeners are added or removed; each change copies
     * the list.
     */
    private final List<ZeusPluginStateListener> listeners = new CopyOnWriteArrayList<>();

    private PluginListenerRegistry() {
    }

    public static PluginListenerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live list, not a copy, and callers add and remove listeners through it.
     */
    public List<ZeusPluginStateListener> getListeners() {
        return listeners;
    }
}
