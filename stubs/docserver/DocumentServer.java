/*
 * Stand-in for the document server, which can't be had here. It answers the app's GET requests
 * /services/execute/<Name>?<fields> on 127.0.0.1:28925 from state kept in memory and seeded from
 * seed.json, and serves each document's PDF and thumbnail under /files/. Every reply is JSON with
 * HTTP status 200; an error reply is {"errorCode":"...","errorMessage":"..."}.
 */
package docserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class DocumentServer {
    public static final int PORT = 28925;
    static final String FILES = "http://server.example:" + PORT + "/files/";

    private static DocumentServer running;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> titles = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final JsonArray sampleDocuments;

    static class Account {
        String userNumber;
        String userID;
        String code;
        List<String> documents = new ArrayList<>();
        List<Map<String, String>> qiyeAccount = new ArrayList<>();
    }

    static class Seed {
        List<Map<String, String>> documents;
        List<Account> users;
    }

    /** Starts the server once; later calls return the one that runs. */
    public static synchronized DocumentServer start() throws IOException {
        if (running == null) {
            DocumentServer server = new DocumentServer();
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                throw new IOException("port " + PORT + " is taken: is another server stand-in running?", e);
            }
            http.createContext("/services/execute/", server::execute);
            http.createContext("/files/", server::file);
            http.start();
            running = server;
        }
        return running;
    }

    private DocumentServer() {
        InputStreamReader in = new InputStreamReader(DocumentServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8);
        JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
        Seed seed = new Gson().fromJson(json, Seed.class);
        for (Map<String, String> document : seed.documents) {
            titles.put(document.get("token"), document.get("title"));
        }
        for (Account account : seed.users) {
            accounts.put(account.userNumber, account);
        }
        sampleDocuments = json.getAsJsonArray("sampleDocuments");
    }

    private synchronized void execute(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/services/execute/".length());
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        JsonObject reply;
        try {
            reply = answer(name, fields);
        } catch (IllegalArgumentException e) {
            reply = error(e.getMessage().substring(0, 4), e.getMessage().substring(5));
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String name, Map<String, String> fields) {
        JsonObject reply = new JsonObject();
        String token = fields.get("token");
        switch (name) {
            case "Register": {
                String number = required(fields, "userNumber");
                Account account = accounts.computeIfAbsent(number, n -> {
                    Account created = new Account();
                    created.userNumber = n;
                    created.userID = "u" + (100000 + random.nextInt(900000));
                    return created;
                });
                account.code = String.valueOf(100000 + random.nextInt(900000));
                System.out.println("SMS to " + number + ": " + account.code);
                reply.addProperty("userNumber", number);
                return reply;
            }
            case "Login": {
                Account account = accounts.get(fields.get("userNumber"));
                if (account == null || account.code == null || !account.code.equals(fields.get("password"))) {
                    throw new IllegalArgumentException("2004 wrong number or code");
                }
                byte[] bytes = new byte[18];
                random.nextBytes(bytes);
                String session = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
                sessions.put(session, account);
                reply.addProperty("userID", account.userID);
                reply.addProperty("userNumber", account.userNumber);
                reply.addProperty("yuntuSession", session);
                reply.add("qiyeAccount", new Gson().toJsonTree(account.qiyeAccount));
                return reply;
            }
            case "GetDocuments": {
                JsonArray documents = new JsonArray();
                for (String owned : user(fields).documents) {
                    documents.add(document(owned));
                }
                reply.add("documents", documents);
                return reply;
            }
            case "GetPageURL":
                user(fields);
                known(token);
                reply.addProperty("token", token);
                reply.addProperty("url", FILES + token + ".pdf");
                return reply;
            case "Remove":
                if (!user(fields).documents.remove(known(token))) {
                    throw new IllegalArgumentException("1002 not in your documents");
                }
                reply.addProperty("token", token);
                return reply;
            case "SetTitle":
                titles.put(known(token), required(fields, "title"));
                return document(token);
            case "GetUnclaimedDocument":
                known(token);
                return document(token);
            case "SaveDocument": {
                Account account = user(fields);
                known(token);
                if (fields.get("title") != null) {
                    titles.put(token, fields.get("title"));
                }
                if (!account.documents.contains(token)) {
                    account.documents.add(token);
                }
                reply.addProperty("token", token);
                reply.addProperty("title", titles.get(token));
                return reply;
            }
            case "GetSystemInfo": {
                required(fields, "info");
                JsonObject info = new JsonObject();
                info.add("sampleDocuments", sampleDocuments);
                info.add("promptMessage", new JsonObject());
                reply.add("info", info);
                return reply;
            }
            case "corp.ShareToCorp": {
                Account account = user(fields);
                known(token);
                JsonObject info = JsonParser.parseString(required(fields, "info")).getAsJsonObject();
                for (Map<String, String> corp : account.qiyeAccount) {
                    if (corp.get("corpID").equals(info.get("corpID").getAsString())
                            && corp.get("appID").equals(info.get("appID").getAsString())) {
                        return reply;
                    }
                }
                throw new IllegalArgumentException("3001 not one of your company accounts");
            }
            default:
                throw new IllegalArgumentException("9999 unknown service " + name);
        }
    }

    private static String required(Map<String, String> fields, String name) {
        String value = fields.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("1000 " + name + " is missing");
        }
        return value;
    }

    private Account user(Map<String, String> fields) {
        Account account = sessions.get(fields.get("yuntuSession"));
        if (account == null) {
            throw new IllegalArgumentException("1020 session expired, log in again");
        }
        return account;
    }

    private String known(String token) {
        if (token == null || !titles.containsKey(token)) {
            throw new IllegalArgumentException("1001 no such document");
        }
        return token;
    }

    private JsonObject document(String token) {
        JsonObject document = new JsonObject();
        document.addProperty("token", token);
        document.addProperty("title", titles.get(token));
        document.addProperty("thumbURL", FILES + token + ".png");
        return document;
    }

    private static JsonObject error(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", code);
        reply.addProperty("errorMessage", message);
        return reply;
    }

    /** A one-page PDF that names the document, or a thumbnail in a colour of its own. */
    private synchronized void file(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/files/".length());
        String token = file.replaceFirst("\\.(pdf|png)$", "");
        if (!titles.containsKey(token)) {
            send(exchange, "application/json; charset=utf-8", error("1001", "no such document").toString().getBytes(StandardCharsets.UTF_8));
        } else if (file.endsWith(".pdf")) {
            send(exchange, "application/pdf", pdf("Document " + token));
        } else {
            BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(0x404040 | (token.hashCode() & 0xBFBFBF));
            for (int y = 0; y < 80; y++) {
                for (int x = 0; x < 60; x++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, "image/png", png.toByteArray());
        }
    }

    private static byte[] pdf(String text) {
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                null,
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        String stream = "BT /F1 18 Tf 30 100 Td (" + text + ") Tj ET";
        objects[3] = "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream";
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
