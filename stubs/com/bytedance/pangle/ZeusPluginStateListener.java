// Stand-in for the plugin host's state listener: told of each state a plugin passes through.
package com.bytedance.pangle;

public abstract class ZeusPluginStateListener {
    public abstract void onStateChangeOnCurThread(String packageName, int state, Object... params);
}
