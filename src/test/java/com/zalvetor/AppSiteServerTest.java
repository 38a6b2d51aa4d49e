package com.zalvetor;

import static org.junit.Assert.assertEquals;

import appsite.AppSiteServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSiteServerTest {
    private AppSiteServer server;

    /** Starts the stand-in on a free port and points the app's HTTP requests at it. */
    static AppSiteServer startServer(String versionLine) throws Exception {
        AppSiteServer server = new AppSiteServer("127.0.0.1", 0, versionLine, null);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Stops it; requests go back to the refusing port that pom.xml sets. */
    static void stopServer(AppSiteServer server) throws Exception {
        server.stop();
        System.setProperty("http.proxyPort", "1");
    }

    @After
    public void tearDown() throws Exception {
        stopServer(server);
    }

    @Test
    public void updateCheckerReadsTheVersionLineFromTheServer() throws Exception {
        server = startServer("7;market://details?id=com.zalvetor");
        CalcApp app = CalcApp.start();
        assertEquals("7;market://details?id=com.zalvetor", new UpdateChecker(app.calc()).fetchVersionInfo());
    }
}
