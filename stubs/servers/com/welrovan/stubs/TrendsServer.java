// Stand-in for the trending-searches server (TrendsApiFactory, "trends.url", default
// "http://203.0.113.20/api/trends.php?c="): answers /api/trends.php?c=<COUNTRY> with that
// country's titles from trends.txt beside this class ("<country> <title>" a line), as
// {"code":200,"feed":{"item":[{"title":...}]}}; an unknown country gets no items.
package com.welrovan.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class TrendsServer {
    private final HttpServer server;

    public TrendsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/trends.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String country = query != null && query.startsWith("c=") ? query.substring(2) : "";
            String table;
            try (InputStream in = TrendsServer.class.getResourceAsStream("trends.txt")) {
                table = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            StringBuilder items = new StringBuilder();
            for (String line : table.split("\n")) {
                String[] row = line.trim().split(" ", 2);
                if (row.length == 2 && row[0].equals(country)) {
                    items.append(items.length() == 0 ? "" : ",").append("{\"title\":\"")
                            .append(row[1].replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
                }
            }
            byte[] body = ("{\"code\":200,\"feed\":{\"item\":[" + items + "]}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The "trends.url" setting: the address the country code is appended to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/trends.php?c=";
    }

    public void stop() {
        server.stop(0);
    }
}
