package com.meltarix.portal.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the mail service's folders, as the mail list's refresh calls them. State in memory:
 * <ul>
 * <li>{@code POST /mailservice/folders/<account uuid>/<folder name>/mails} with one mail's JSON
 * (uid, subject, sender, date, unread, starred) adds it to the folder as a new mail;
 * {@code GET} answers the folder's mails as a JSON array.</li>
 * <li>{@code GET .../newFlags} answers how many of the folder's mails are new; {@code DELETE} clears their new flags.</li>
 * </ul>
 */
public final class MailListStub {

    private static final String PREFIX = "/mailservice/folders/";

    private final Map<String, List<String>> mails = new ConcurrentHashMap<>();
    private final Map<String, Integer> newCounts = new ConcurrentHashMap<>();

    public static void register(StubServer server) {
        server.handle(PREFIX, new MailListStub()::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int slash = path.lastIndexOf('/');
        String folder = path.substring(PREFIX.length(), Math.max(slash, PREFIX.length()));
        String part = path.substring(slash + 1);
        if (part.equals("mails") && method.equals("POST")) {
            mails.computeIfAbsent(folder, key -> new CopyOnWriteArrayList<>())
                    .add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            newCounts.merge(folder, 1, Integer::sum);
            StubServer.respond(exchange, 201, "text/plain", new byte[0]);
        } else if (part.equals("mails") && method.equals("GET")) {
            StubServer.respondJson(exchange, 200, "[" + String.join(",", mails.getOrDefault(folder, List.of())) + "]");
        } else if (part.equals("newFlags") && method.equals("GET")) {
            StubServer.respond(exchange, 200, "text/plain",
                    String.valueOf(newCounts.getOrDefault(folder, 0)).getBytes(StandardCharsets.UTF_8));
        } else if (part.equals("newFlags") && method.equals("DELETE")) {
            newCounts.put(folder, 0);
            StubServer.respond(exchange, 204, "text/plain", new byte[0]);
        } else {
            StubServer.respond(exchange, 404, "text/plain", new byte[0]);
        }
    }
}
