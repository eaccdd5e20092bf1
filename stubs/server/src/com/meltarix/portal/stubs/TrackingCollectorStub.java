/*
 * Keeps, per account, each POSTed batch as its decompressed text once Json confirms it is an array
 * of objects, and on GET joins that account's texts into one outer array. The parsed value is
 * discarded, so the stored text is exactly what was sent. Any decompression or parse failure
 * becomes a 400, including a RuntimeException such as an index past the end of an unterminated
 * string.
 */
package com.meltarix.portal.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the tracking collector (tracking2): POST /tracking2/events takes one gzipped JSON
 * array of event objects for the account in the X-Account-Uid header (anything else is refused)
 * and keeps it in memory; GET /tracking2/events?account=UID answers that account's batches as a
 * JSON array of arrays, oldest first.
 */
final class TrackingCollectorStub {

    private final Map<String, List<String>> batchesPerAccount = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        server.handle("/tracking2/events", new TrackingCollectorStub()::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            String query = exchange.getRequestURI().getQuery();
            String account = query != null && query.startsWith("account=") ? query.substring(8) : "";
            StubServer.respondJson(exchange, 200, "[" + String.join(",", batchesPerAccount.getOrDefault(account, List.of())) + "]");
            return;
        }
        String account = exchange.getRequestHeaders().getFirst("X-Account-Uid");
        if (account == null || !"gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            StubServer.respondJson(exchange, 400, "{\"error\":\"gzipped body and X-Account-Uid expected\"}");
            return;
        }
        String batch;
        try (InputStream body = new GZIPInputStream(exchange.getRequestBody())) {
            batch = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            Object events = Json.parse(batch);
            if (!(events instanceof List) || !((List<?>) events).stream().allMatch(e -> e instanceof Map)) {
                throw new IllegalArgumentException("JSON array of event objects expected");
            }
        } catch (IOException | RuntimeException e) {
            // String.valueOf covers a null message, and double quotes become apostrophes so the
            // message stays inside the JSON string.
            StubServer.respondJson(exchange, 400, "{\"error\":\"" + String.valueOf(e.getMessage()).replace('"', '\'') + "\"}");
            return;
        }
        batchesPerAccount.computeIfAbsent(account, a -> new CopyOnWriteArrayList<>()).add(batch);
        StubServer.respond(exchange, 204, "application/json", new byte[0]);
    }

    /** A small JSON reader (the JDK has none): objects, arrays, strings, numbers, true/false/null. */
    private static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) throw new IllegalArgumentException("text after JSON at " + json.i);
            return value;
        }

        private Object value() {
            space();
            if (i >= s.length()) throw new IllegalArgumentException("JSON ends early");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                i++;
                space();
                if (next('}')) return object;
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    object.put(key, value());
                    space();
                } while (next(','));
                expect('}');
                return object;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                i++;
                space();
                if (next(']')) return array;
                do {
                    array.add(value());
                    space();
                } while (next(','));
                expect(']');
                return array;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw new IllegalArgumentException("unexpected '" + c + "' at " + i);
            return new BigDecimal(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder text = new StringBuilder();
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                text.append(c);
            }
            i++;
            return text.toString();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean next(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) throw new IllegalArgumentException("'" + c + "' expected at " + i);
        }
    }
}
