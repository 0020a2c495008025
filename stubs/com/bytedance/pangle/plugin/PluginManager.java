// Stand-in for the plugin host's plugin manager: installs plugin files and tells the state listeners.
package com.bytedance.pangle.plugin;

import com.bytedance.pangle.ZeusPluginStateListener;
import com.lorradex.plugin.PluginListenerRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plugin file here is a properties file with "package" and "version"; installing records it
 * and tells the registered listeners each state: 1 reading, 2 verifying, 5 installed or 6 failed,
 * 7 loaded.
 */
public final class PluginManager {
    public static final int STATE_READING = 1;
    public static final int STATE_VERIFYING = 2;
    public static final int STATE_INSTALLED = 5;
    public static final int STATE_INSTALL_FAILED = 6;
    public static final int STATE_LOADED = 7;

    private static final PluginManager INSTANCE = new PluginManager();

    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public boolean checkPluginInstalled(String packageName) {
        return plugins.containsKey(packageName);
    }

    /** The installed plugin, or null when none has that package. */
    public Plugin getPlugin(String packageName) {
        return plugins.get(packageName);
    }

    public boolean syncInstall(String packageName, File file) {
        notifyState(packageName, STATE_READING);
        Properties manifest = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            manifest.load(in);
        } catch (IOException e) {
            notifyState(packageName, STATE_INSTALL_FAILED, e.getMessage());
            return false;
        }
        notifyState(packageName, STATE_VERIFYING);
        if (!packageName.equals(manifest.getProperty("package"))) {
            notifyState(packageName, STATE_INSTALL_FAILED, "package mismatch: " + manifest.getProperty("package"));
            return false;
        }
        int version;
        try {
            version = Integer.parseInt(manifest.getProperty("version", "").trim());
        } catch (NumberFormatException e) {
            notifyState(packageName, STATE_INSTALL_FAILED, "bad version");
            return false;
        }
        plugins.put(packageName, new Plugin(version));
        notifyState(packageName, STATE_INSTALLED);
        notifyState(packageName, STATE_LOADED, version);
        return true;
    }

    private void notifyState(String packageName, int state, Object... params) {
        for (ZeusPluginStateListener listener : PluginListenerRegistry.getInstance().getListeners()) {
            listener.onStateChangeOnCurThread(packageName, state, params);
        }
    }
}
