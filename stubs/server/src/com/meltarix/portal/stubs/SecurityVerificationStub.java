package com.meltarix.portal.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Stand-in for the security-verification service: holds each account's pending client
 * confirmation processes in memory.
 * POST /securityverification/{accountUuid}/clientconfirmationprocesses adds a process (its secret
 * made here) and answers it; GET on the same path lists the account's pending processes, as the
 * app's SecurityVerificationNetworkCommunicator asks.
 */
final class SecurityVerificationStub {

    private final Map<String, List<String>> pendingSecrets = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        server.handle("/securityverification/", new SecurityVerificationStub()::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 4 || !path[3].equals("clientconfirmationprocesses")) {
            StubServer.respondJson(exchange, 404, "{}");
            return;
        }
        List<String> secrets = pendingSecrets.computeIfAbsent(path[2], account -> new CopyOnWriteArrayList<>());
        switch (exchange.getRequestMethod()) {
            case "POST" -> {
                String secret = UUID.randomUUID().toString();
                secrets.add(secret);
                StubServer.respondJson(exchange, 201, process(secret));
            }
            case "GET" -> StubServer.respondJson(exchange, 200,
                    secrets.stream().map(SecurityVerificationStub::process).collect(Collectors.joining(",", "[", "]")));
            default -> StubServer.respondJson(exchange, 405, "{}");
        }
    }

    private static String process(String secret) {
        return "{\"confirmationProcessSecret\":\"" + secret + "\"}";
    }
}
