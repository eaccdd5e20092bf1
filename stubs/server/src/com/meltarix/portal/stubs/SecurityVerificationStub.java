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
 * POST .../clientconfirmationprocesses/{secret}/confirm (or /block) records the user's answer and
 * drops that pending process (404 if it is not pending); GET .../clientconfirmationprocesses/{secret}
 * answers the recorded answer.
 */
final class SecurityVerificationStub {

    private final Map<String, List<String>> pendingSecrets = new ConcurrentHashMap<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        server.handle("/securityverification/", new SecurityVerificationStub()::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length < 4 || path.length > 6 || !path[3].equals("clientconfirmationprocesses")) {
            StubServer.respondJson(exchange, 404, "{}");
            return;
        }
        List<String> secrets = pendingSecrets.computeIfAbsent(path[2], account -> new CopyOnWriteArrayList<>());
        if (path.length > 4) {
            String key = path[2] + "/" + path[4];
            if (path.length == 6 && exchange.getRequestMethod().equals("POST")
                    && (path[5].equals("confirm") || path[5].equals("block")) && secrets.remove(path[4])) {
                answers.put(key, path[5]);
            } else if (path.length == 6 || !exchange.getRequestMethod().equals("GET")) {
                StubServer.respondJson(exchange, 404, "{}");
                return;
            }
            String answer = answers.get(key);
            StubServer.respondJson(exchange, answer == null ? 404 : 200,
                    answer == null ? "{}" : "{\"confirmationProcessSecret\":\"" + path[4] + "\",\"answer\":\"" + answer + "\"}");
            return;
        }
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
