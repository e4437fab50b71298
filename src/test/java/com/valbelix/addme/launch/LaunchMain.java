package com.valbelix.addme.launch;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import stubserver.StubServer;

/**
 * The start: runs the replacement server from stubs/ on the loopback address, points the app at it
 * and starts the launcher activity under Robolectric (LauncherRun), which prints the screen.
 */
public class LaunchMain {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("launch.port", 0));
        System.out.println("server: " + server.url());
        System.setProperty("addme.api.host", server.url());
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        Result result = core.run(LauncherRun.class);
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
