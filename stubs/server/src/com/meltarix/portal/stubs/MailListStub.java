package com.meltarix.portal.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the mail service's folders, as the mail list's refresh and the mail commands call them. State in memory:
 * <ul>
 * <li>{@code POST /mailservice/folders/<account uuid>/<folder name>/mails} with one mail's JSON
 * (uid, subject, sender, date, unread, starred) adds it to the folder as a new mail;
 * {@code GET} answers the folder's mails as a JSON array.</li>
 * <li>{@code GET .../newFlags} answers how many of the folder's mails are new; {@code DELETE} clears their new flags.</li>
 * <li>{@code POST .../mails/<uid>} with the form field {@code unread} or {@code starred} ({@code true}/{@code false})
 * sets that flag of the held mail; with {@code folder} it moves the mail to the account's folder of that name;
 * {@code DELETE} deletes it. 404 when the folder holds no such mail.</li>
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
        int mail = path.lastIndexOf("/mails/");
        if (mail > PREFIX.length()) {
            changeMail(exchange, path.substring(PREFIX.length(), mail), path.substring(mail + "/mails/".length()));
            return;
        }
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

    private void changeMail(HttpExchange exchange, String folder, String uid) throws IOException {
        List<String> held = mails.getOrDefault(folder, List.of());
        Pattern uidField = Pattern.compile("\"uid\"\\s*:\\s*\"" + Pattern.quote(uid) + "\"");
        String mail = held.stream().filter(json -> uidField.matcher(json).find()).findFirst().orElse(null);
        String[] change = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("=", 2);
        String value = change.length == 2 ? URLDecoder.decode(change[1], StandardCharsets.UTF_8) : "";
        boolean post = exchange.getRequestMethod().equals("POST");
        if (mail == null) {
            StubServer.respond(exchange, 404, "text/plain", new byte[0]);
            return;
        } else if (exchange.getRequestMethod().equals("DELETE")) {
            held.remove(mail);
        } else if (post && change[0].matches("unread|starred") && value.matches("true|false")) {
            Matcher field = Pattern.compile("\"" + change[0] + "\"\\s*:\\s*(true|false)").matcher(mail);
            String pair = "\"" + change[0] + "\":" + value;
            held.set(held.indexOf(mail), field.find()
                    ? mail.substring(0, field.start()) + pair + mail.substring(field.end())
                    : mail.replaceFirst("\\{", "{" + pair + ","));
        } else if (post && change[0].equals("folder") && !value.isEmpty()) {
            held.remove(mail);
            mails.computeIfAbsent(folder.substring(0, folder.indexOf('/') + 1) + value, key -> new CopyOnWriteArrayList<>()).add(mail);
        } else {
            StubServer.respond(exchange, 400, "text/plain", "unread, starred or folder expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.respond(exchange, 204, "text/plain", new byte[0]);
    }
}
