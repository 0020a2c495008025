// Stand-in for the plugin host's global settings: its reporter writes each event to the log.
package com.bytedance.pangle;

import android.util.Log;

public final class GlobalParam {
    private static final GlobalParam INSTANCE = new GlobalParam();

    private final Reporter reporter = new Reporter();

    public static GlobalParam getInstance() {
        return INSTANCE;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public static final class Reporter {
        public void a(String event, String message) {
            Log.i("ZeusReporter", event + ": " + message);
        }
    }
}
