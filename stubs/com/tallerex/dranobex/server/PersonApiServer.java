/*
 * Stand-in for the account service's web API (its servers cannot be had here): a small HTTP server
 * on 127.0.0.1 that answers the person API for the access tokens of users that a test's own call
 * signed in (401 for any other token) and serves those users' thumbnails (404 for a user who has none). Point the SDK at it with
 * the system property dranobex.base_url.
 */
package com.tallerex.dranobex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PersonApiServer {
    private final HttpServer server;
    private final Map<String, JSONObject> people = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, byte[]> thumbnails = new ConcurrentHashMap<String, byte[]>();

    public PersonApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rest/wapi/person/@me/@self/", exchange -> {
            JSONObject person = people.get(query(exchange, "accessToken"));
            if (person == null) {
                answer(exchange, 401, "{\"error\":\"invalid access token\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                answer(exchange, 200, ("{\"entry\":" + person + "}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/thumbnail/", exchange -> {
            byte[] image = thumbnails.get(exchange.getRequestURI().getPath().substring("/thumbnail/".length()));
            answer(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
        });
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A test's own call: a user with this access token, id, nickname and thumbnail is signed in. */
    public void signIn(String accessToken, String id, String nickname, byte[] thumbnail) throws JSONException {
        people.put(accessToken, new JSONObject().put("id", id).put("nickname", nickname)
                .put("thumbnailUrl", getBaseUrl() + "thumbnail/" + id + ".png"));
        if (thumbnail != null) {
            thumbnails.put(id + ".png", thumbnail);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
