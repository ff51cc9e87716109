// Stand-in for the IP-location servers (TrendsApiFactory, "ip.location.url" and
// "ip.location.fallback.url"): looks the caller's address up in ip_locations.txt beside this class
// and answers in each server's format. An unknown address gets an empty answer.
package com.welrovan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class IpLocationServer {
    private final HttpServer server;

    public IpLocationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/ip", exchange -> {
            String[] place = lookUp(exchange);
            respond(exchange, place == null ? "" : "{\"city\":{\"names\":{\"en\":\"" + place[2]
                    + "\"}},\"country\":{\"iso_code\":\"" + place[1] + "\"}}");
        });
        server.createContext("/ip/ip2locationf1.php", exchange -> {
            String[] place = lookUp(exchange);
            respond(exchange, "{\"countrycode\":\"" + (place == null ? "" : place[1]) + "\"}");
        });
        server.start();
    }

    /** The "ip.location.url" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/ip";
    }

    /** The "ip.location.fallback.url" setting. */
    public String fallbackUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ip/ip2locationf1.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** The table row (address, country code, city) of the caller's address, or null. */
    private static String[] lookUp(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        String table;
        try (InputStream in = IpLocationServer.class.getResourceAsStream("ip_locations.txt")) {
            table = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String line : table.split("\n")) {
            String[] row = line.trim().split("\\s+", 3);
            if (row.length == 3 && row[0].equals(address)) {
                return row;
            }
        }
        return null;
    }

    private static void respond(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
