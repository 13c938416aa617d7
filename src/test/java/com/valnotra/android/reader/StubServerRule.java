package com.valnotra.android.reader;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URI;
import java.net.URL;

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

    /** The read time the server holds for the seeded user's copy of this book, or -1. */
    public int readTime(int bookNumber) throws Exception {
        URL url = new URL(System.getProperty("valnotra.server", "http://127.0.0.1:8765/api") + "/v3/library/books?token=ada-token-1&per_page=50");
        JsonNode list = new ObjectMapper().readTree(url.openStream());
        for (JsonNode copy : list.findParents("number")) {
            if (copy.path("number").asInt() == bookNumber && copy.has("read_time")) return copy.path("read_time").asInt();
        }
        return -1;
    }
}
