// Stand-in for the games banner feed server (GameZopUtils, "banners.url"): serves
// banners/banner_v4.json from the file beside this class, with {base} replaced by its own address.
package com.welrovan.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BannerFeedServer {
    private final HttpServer server;

    public BannerFeedServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The legacy address has a double slash before "banners".
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            byte[] body = new byte[0];
            int code = 404;
            if (path.equals("/banners/banner_v4.json")) {
                try (InputStream in = BannerFeedServer.class.getResourceAsStream("banners/banner_v4.json")) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                            .replace("{base}", url()).getBytes(StandardCharsets.UTF_8);
                }
                code = 200;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base address, ending in "/", for the "banners.url" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
