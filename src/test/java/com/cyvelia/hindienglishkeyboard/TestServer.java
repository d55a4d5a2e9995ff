package com.cyvelia.hindienglishkeyboard;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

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

    /** Points the base URLs at a server that takes connections and never answers, until closed. */
    public static Closeable silentServer() throws IOException {
        String server = System.getProperty("app.server.url");
        ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        System.setProperty("app.server.url", "http://127.0.0.1:" + silent.getLocalPort());
        return () -> {
            System.setProperty("app.server.url", server);
            silent.close();
        };
    }
}
