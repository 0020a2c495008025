// Stand-in for the plugin host's record of one installed plugin.
package com.bytedance.pangle.plugin;

public final class Plugin {
    private final int version;

    Plugin(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
