package com.meltarix.portal.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the tracking collector (tracking2): POST /tracking2/events takes one gzipped JSON
 * array of events for the account in the X-Account-Uid header (anything else is refused) and keeps
 * it in memory; GET /tracking2/events?account=UID answers that account's batches as a JSON array
 * of arrays, oldest first.
 */
final class TrackingCollectorStub {

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, List<JsonNode>> batchesPerAccount = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        TrackingCollectorStub stub = new TrackingCollectorStub();
        server.handle("/tracking2/events", stub::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            String query = exchange.getRequestURI().getQuery();
            String account = query != null && query.startsWith("account=") ? query.substring(8) : "";
            List<JsonNode> batches = batchesPerAccount.getOrDefault(account, List.of());
            StubServer.respondJson(exchange, 200, json.writeValueAsString(batches));
            return;
        }
        String account = exchange.getRequestHeaders().getFirst("X-Account-Uid");
        if (account == null || !"gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            StubServer.respondJson(exchange, 400, "{\"error\":\"gzipped body and X-Account-Uid expected\"}");
            return;
        }
        JsonNode batch;
        try (InputStream body = new GZIPInputStream(exchange.getRequestBody())) {
            batch = json.readTree(body);
        } catch (IOException e) {
            StubServer.respondJson(exchange, 400, "{\"error\":\"no gzipped JSON\"}");
            return;
        }
        if (batch == null || !batch.isArray()) {
            StubServer.respondJson(exchange, 400, "{\"error\":\"JSON array of events expected\"}");
            return;
        }
        batchesPerAccount.computeIfAbsent(account, a -> new CopyOnWriteArrayList<>()).add(batch);
        StubServer.respond(exchange, 204, "application/json", new byte[0]);
    }
}
