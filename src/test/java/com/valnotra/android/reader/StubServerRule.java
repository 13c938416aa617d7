package com.valnotra.android.reader;

import java.io.File;
import java.net.URI;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/**
 * Runs stubs/server, freshly seeded, for one test, on the port of the "valnotra.server" setting that
 * the build hands the tests (so the app's clients reach it).
 */
public class StubServerRule extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        int port = URI.create(System.getProperty("valnotra.server", "http://127.0.0.1:8765/api")).getPort();
        server = new StubServer(port, new File("stubs/server/seed.json"));
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
