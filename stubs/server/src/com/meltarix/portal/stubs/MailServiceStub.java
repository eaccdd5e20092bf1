package com.meltarix.portal.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the mail service, the newsletters' one-click unsubscription and the cloud upload
 * service, as the mail view calls them. State in memory:
 * <ul>
 * <li>{@code PUT /mailservice/<account>/<path>} stores a mail's part (e.g. {@code Mail/1/body},
 * {@code Mail/1/attachments/2}, {@code Mail/1/smartActions} as JSON); {@code GET} answers it, 404 when not held.</li>
 * <li>{@code POST .../<body path>/dispositionNotification} with "displayed" or "denied" records the read
 * receipt of a held mail body; {@code GET} answers the recorded one.</li>
 * <li>{@code POST /newsletter/<list>} with "List-Unsubscribe=One-Click" records the unsubscription;
 * {@code GET} answers "unsubscribed" once recorded.</li>
 * <li>{@code POST /cloud/<account>/uploads} (tus: Tus-Resumable header) creates an empty upload and answers its
 * URI in Location; {@code PATCH} on that URI with the held length as Upload-Offset appends the bytes sent;
 * {@code GET} on it answers the bytes held.</li>
 * </ul>
 */
public final class MailServiceStub {

    private final Map<String, byte[]> held = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final AtomicInteger uploads = new AtomicInteger();
    private final StubServer server;

    private MailServiceStub(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        MailServiceStub stub = new MailServiceStub(server);
        server.handle("/mailservice/", stub::mailService);
        server.handle("/newsletter/", exchange -> stub.post(exchange, "List-Unsubscribe=One-Click", "unsubscribed"));
        server.handle("/cloud/", stub::cloud);
    }

    private void mailService(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("PUT")) {
            held.put(path, exchange.getRequestBody().readAllBytes());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            types.put(path, type != null ? type : "application/octet-stream");
            StubServer.respond(exchange, 204, "text/plain", new byte[0]);
        } else if (method.equals("POST") && path.endsWith("/dispositionNotification")) {
            String body = path.substring(0, path.length() - "/dispositionNotification".length());
            String disposition = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!held.containsKey(body)) {
                StubServer.respond(exchange, 404, "text/plain", new byte[0]);
            } else if (disposition.equals("displayed") || disposition.equals("denied")) {
                store(path, disposition);
                StubServer.respond(exchange, 200, "text/plain", new byte[0]);
            } else {
                StubServer.respond(exchange, 400, "text/plain", new byte[0]);
            }
        } else {
            get(exchange, path);
        }
    }

    /** Records [recorded] at the path when the POST carries [expected]; GET answers what was recorded. */
    private void post(HttpExchange exchange, String expected, String recorded) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!exchange.getRequestMethod().equals("POST")) {
            get(exchange, path);
        } else if (new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).equals(expected)) {
            store(path, recorded);
            StubServer.respond(exchange, 200, "text/plain", new byte[0]);
        } else {
            StubServer.respond(exchange, 400, "text/plain", new byte[0]);
        }
    }

    private void cloud(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] upload = held.get(path);
        if (exchange.getRequestMethod().equals("PATCH") && upload != null) {
            if (!String.valueOf(upload.length).equals(exchange.getRequestHeaders().getFirst("Upload-Offset"))) {
                StubServer.respond(exchange, 409, "text/plain", new byte[0]);
                return;
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(upload);
            content.write(exchange.getRequestBody().readAllBytes());
            held.put(path, content.toByteArray());
            exchange.getResponseHeaders().set("Upload-Offset", String.valueOf(content.size()));
            StubServer.respond(exchange, 204, "text/plain", new byte[0]);
        } else if (!exchange.getRequestMethod().equals("POST")) {
            get(exchange, path);
        } else if (!path.endsWith("/uploads") || exchange.getRequestHeaders().getFirst("Tus-Resumable") == null) {
            StubServer.respond(exchange, 400, "text/plain", new byte[0]);
        } else {
            String created = path + "/" + uploads.incrementAndGet();
            held.put(created, new byte[0]);
            types.put(created, "application/octet-stream");
            exchange.getResponseHeaders().set("Location", server.baseUrl() + created.substring(1));
            exchange.getResponseHeaders().set("Tus-Resumable", "1.0.0");
            StubServer.respond(exchange, 201, "text/plain", new byte[0]);
        }
    }

    private void store(String path, String text) {
        held.put(path, text.getBytes(StandardCharsets.UTF_8));
        types.put(path, "text/plain");
    }

    private void get(HttpExchange exchange, String path) throws IOException {
        byte[] body = held.get(path);
        if (body == null) {
            StubServer.respond(exchange, 404, "text/plain", new byte[0]);
        } else {
            StubServer.respond(exchange, 200, types.get(path), body);
        }
    }
}
