package com.lansavik.livesignals.stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the signals server, which is no part of this project: serves the signals, results
 * and brokers of a JSON data file (stubs/data.json) on 127.0.0.1 at the paths DefaultDataRepository
 * reads, computes the performance figures from the results, and, as the licence server's
 * stand-in, refuses every key. Start: SignalsServer PORT DATA_FILE (port 0 takes a free one).
 */
public final class SignalsServer {
    private static final String PREFIX = "/wp-json/goldboss/v1/app/";

    private SignalsServer() {}

    public static HttpServer start(int port, Path dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(Files.readString(dataFile));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body;
            try {
                body = answer(data, path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "");
            } catch (JSONException e) {
                throw new IOException(e);
            }
            byte[] bytes = (body == null ? "{\"code\":\"rest_no_route\"}" : body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** The body for one endpoint, or null for a path that has none. */
    private static String answer(JSONObject data, String endpoint) throws JSONException {
        switch (endpoint) {
            case "signals": // a signal locked in the data stays locked: no key is ever valid here
            case "brokers":
                return data.getJSONArray(endpoint).toString();
            case "results":
                JSONArray results = data.getJSONArray("results");
                int wins = 0;
                int pips = 0;
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    if (!result.getBoolean("is_loss")) wins++;
                    pips += result.getInt("pips");
                }
                JSONObject performance = new JSONObject()
                        .put("win_rate", results.length() == 0 ? 0 : Math.round(wins * 100f / results.length()))
                        .put("total_pips", pips);
                return new JSONObject().put("performance", performance).put("results", results).toString();
            case "verify-license":
                return new JSONObject().put("valid", false).put("status", "invalid").put("expiry", "").toString();
            default:
                return null;
        }
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Signals server on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
