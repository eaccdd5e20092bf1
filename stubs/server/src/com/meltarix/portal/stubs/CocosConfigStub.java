package com.meltarix.portal.stubs;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Cocos config service. It holds one configuration (a JSON object of blocks) per
 * app, brand and version: {@code PUT /cocos/config/<app>/<brand>/<version>} stores one, and
 * {@code POST /cocos/config} with a Cocos context ({"bundleId", "context": {"appName",
 * "appBrand", "versionName", ...}}) answers the one held for that context, or 404 when none is held.
 */
final class CocosConfigStub {

    private static final String PATH = "/cocos/config";

    private CocosConfigStub() {
    }

    static void register(StubServer server) {
        Map<String, String> configs = new ConcurrentHashMap<>();
        server.handle(PATH, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            if (method.equals("PUT")) {
                configs.put(exchange.getRequestURI().getPath().substring(PATH.length() + 1), body);
                StubServer.respond(exchange, 204, "text/plain", new byte[0]);
            } else if (method.equals("POST")) {
                String config = configs.get(field(body, "appName") + "/" + field(body, "appBrand") + "/" + field(body, "versionName"));
                if (config == null) {
                    StubServer.respondJson(exchange, 404, "{\"error\":\"no configuration for this context\"}");
                } else {
                    StubServer.respondJson(exchange, 200, config);
                }
            } else {
                StubServer.respond(exchange, 405, "text/plain", new byte[0]);
            }
        });
    }

    /** The string value of the first field named {@code name} in {@code json}, or "" when it has none. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : "";
    }
}
