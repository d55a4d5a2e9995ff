package com.cyvelia.hindienglishkeyboard;

import stubserver.StubServer;

/** Starts the stub server once per test JVM on 127.0.0.1 and points the app's base URLs at it. */
public final class TestServer {
    private TestServer() {
    }

    public static synchronized void start() {
        // A system property, not a static field: each Robolectric sandbox loads this class anew.
        if (System.getProperty("app.server.url") != null) {
            return;
        }
        try {
            StubServer server = StubServer.start(0);
            System.setProperty("app.server.url", server.getBaseUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
