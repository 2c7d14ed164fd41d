/*
 * A JUnit rule. Before each test it clears the app's singletons, starts a ReplacementServer with
 * the given messages, and sets TRANSLATOR_API_BASE to the server's base. After the test it clears
 * the property and stops the server.
 */
package com.solvonex.translator;

import org.junit.rules.ExternalResource;

import server.ReplacementServer;

/**
 * Runs the replacement server in the test's JVM and points the HTTP client at it through the
 * TRANSLATOR_API_BASE property, in a fresh app process.
 */
public class TestServer extends ExternalResource {
    private final String messages;
    private ReplacementServer server;

    public TestServer() {
        // By default the server starts with an empty JSON array of messages.
        this("[]");
    }

    public TestServer(String messages) {
        this.messages = messages;
    }

    @Override
    protected void before() throws Throwable {
        // Clearing the singletons first makes any object the test creates later a new one.
        Screens.freshProcess();
        server = ReplacementServer.start(0, messages);
        System.setProperty("TRANSLATOR_API_BASE", server.base());
    }

    @Override
    protected void after() {
        System.clearProperty("TRANSLATOR_API_BASE");
        server.stop();
    }

    public ReplacementServer server() {
        return server;
    }
}
