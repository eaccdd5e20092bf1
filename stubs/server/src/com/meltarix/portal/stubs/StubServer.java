package com.meltarix.portal.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to (mail service, Cocos config service, tracking
 * collector, security-verification service, cloud upload service), which can't be had here: one
 * plain-JDK HTTP server on this machine, state in memory. Each area's endpoints live in a file
 * beside this one and are registered in the constructor.
 * Start alone: {@code java ... com.meltarix.portal.stubs.StubServer [port]} (default 8089);
 * tests start it in-process on a free port.
 */
public final class StubServer {

    private final HttpServer http;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        TrackingCollectorStub.register(this);
        CocosConfigStub.register(this);
        MailServiceStub.register(this);
        http.start();
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void handle(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public void stop() {
        http.stop(0);
    }

    public static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void respondJson(HttpExchange exchange, int status, String json) throws IOException {
        respond(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server at " + server.baseUrl());
    }
}
