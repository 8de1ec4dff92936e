// Stand-in for Tencent's VOD upload server: keeps each upload's video and cover in FOLDER and serves them.
package com.tencent.vod;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class VodServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    public static int start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                var headers = exchange.getRequestHeaders();
                String path = exchange.getRequestURI().getPath();
                byte[] answer;
                if (!path.equals("/upload")) {
                    answer = Files.readAllBytes(new File(folder, path).toPath());
                } else {
                    byte[] body = exchange.getRequestBody().readAllBytes();
                    int videoSize = Integer.parseInt(headers.getFirst("videoSize"));
                    String fileId = "" + System.nanoTime();
                    String video = fileId + "/video." + headers.getFirst("fileType");
                    String cover = fileId + "/cover." + headers.getFirst("coverType");
                    new File(folder, fileId).mkdirs();
                    Files.write(new File(folder, video).toPath(), Arrays.copyOf(body, videoSize));
                    Files.write(new File(folder, cover).toPath(), Arrays.copyOfRange(body, videoSize, body.length));
                    String base = "http://" + headers.getFirst("Host") + "/";
                    answer = String.format("{\"fileId\":\"%s\",\"playUrl\":\"%s\",\"coverUrl\":\"%s\"}", fileId, base + video, base + cover).getBytes();
                }
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }
}
