/*
 * Drives the PluginBridge singleton through its IPluginService interface. Each test installs
 * plugin files written to a temporary folder and watches the state callbacks the bridge reports.
 * Because the singleton outlives each test, every test uses its own package names, and registered
 * callback ids are removed again.
 */
package com.lorradex.pluginbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.lorradex.plugin.IPluginService;
import com.lorradex.plugin.IPluginStateCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginBridgeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reached through the binder interface, the way a client of the service would reach it.
     */
    private final IPluginService service = IPluginService.Stub.asInterface(PluginBridge.getInstance());

    private String pluginFile(String pkg, int version) throws IOException {
        File file = folder.newFile();
        // A plugin file is two key=value lines. The package named inside it, not the install
        // argument, is what the mismatch check compares.
        Files.writeString(file.toPath(), "package=" + pkg + "\nversion=" + version + "\n");
        return file.getPath();
    }

    @Test
    public void installedPluginIsReportedWithItsVersion() throws Exception {
        assertFalse(service.isPluginInstalled("com.example.query"));
        assertTrue(service.installPlugin("com.example.query", pluginFile("com.example.query", 12)));

        assertTrue(service.isPluginInstalled("com.example.query"));
        assertEquals(12, service.getPluginVersion("com.example.query"));
        // an unknown plugin's version is not guarded
        assertThrows(NullPointerException.class, () -> service.getPluginVersion("com.example.unknown"));
    }

    @Test
    public void onlyStatesFiveToSevenReachTheCallbackUntilUnregistered() throws Exception {
        List<String> seen = new ArrayList<>();
        service.registerStateCallback(41, new PluginStateCallbackStub(
                (pkg, state, extra) -> seen.add(pkg + ":" + state + ":" + extra)));

        service.installPlugin("com.example.state", pluginFile("com.example.state", 3));
        service.installPlugin("com.example.state", pluginFile("com.example.wrong", 3));
        // A successful install reports state 5 with an empty extra, then state 7 with the version
        // as extra. A file naming another package reports state 6 with the mismatch message.
        assertEquals(List.of("com.example.state:5:", "com.example.state:7:3",
                "com.example.state:6:package mismatch: com.example.wrong"), seen);

        service.unregisterStateCallback(41);
        service.installPlugin("com.example.state", pluginFile("com.example.state", 4));
        // After unregistering, a further install adds nothing to the list.
        assertEquals(3, seen.size());
    }

    @Test
    public void aDeadRemoteCallbackDoesNotStopTheOthers() throws Exception {
        List<Integer> seen = new ArrayList<>();
        service.registerStateCallback(51, new IPluginStateCallback.Stub() {
            @Override
            public void onPluginStateChanged(String packageName, int state, String extra) throws RemoteException {
                // A callback that throws RemoteException stands for a remote client that has died.
                throw new RemoteException("dead");
            }
        });
        service.registerStateCallback(52, new PluginStateCallbackStub((pkg, state, extra) -> seen.add(state)));

        // The install still succeeds, and the second callback still gets both states.
        assertTrue(service.installPlugin("com.example.dead", pluginFile("com.example.dead", 1)));
        assertEquals(List.of(5, 7), seen);
        // Unregistered so the singleton does not call these callbacks in later tests.
        service.unregisterStateCallback(51);
        service.unregisterStateCallback(52);
    }
}
