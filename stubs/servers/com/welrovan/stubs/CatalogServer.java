package com.welrovan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the theme catalog server (https://launcher-themes.example/result_master.json).
 * Serves result_master.json and each source's {"themes": [...]} from the files in catalog/ beside
 * this class, with "{base}" replaced by this server's own address, and a solid placeholder PNG for
 * every image under /images/. Start: {@code CatalogServer.start()} (127.0.0.1, free port), or
 * {@code java com.welrovan.stubs.CatalogServer [port]}, which prints the master URL.
 */
public final class CatalogServer {

    private static final int[] PALETTE = {0xE53935, 0x8E24AA, 0x3949AB, 0x039BE5, 0x00897B,
            0x7CB342, 0xFDD835, 0xFB8C00, 0x6D4C41, 0x546E7A};

    private final HttpServer server;

    private CatalogServer(HttpServer server) {
        this.server = server;
    }

    public static CatalogServer start() throws IOException {
        return start(0);
    }

    public static CatalogServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        CatalogServer catalog = new CatalogServer(server);
        server.createContext("/", catalog::handle);
        server.start();
        return catalog;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The value for the app's "themes.url" setting.
     */
    public String masterUrl() {
        return baseUrl() + "/result_master.json";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json";
        if (path.startsWith("/images/") && path.endsWith(".png")) {
            body = image(path.substring(8, path.length() - 4));
            type = "image/png";
        } else if (path.endsWith(".json") && !path.contains("..")) {
            try (InputStream in = CatalogServer.class.getResourceAsStream("catalog" + path)) {
                if (in != null) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                            .replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /**
     * One colour per name; icons are square, promos and category images 2:1, the rest screens.
     */
    static byte[] image(String name) throws IOException {
        int w = 120, h = 200;
        if (name.endsWith("_icon")) {
            h = 120;
        } else if (name.endsWith("_promo") || name.startsWith("cat_")) {
            w = 240;
            h = 120;
        }
        int rgb = PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)];
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                out.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).masterUrl());
    }
}
