// Stand-in for forum.example, which can't be reached from here: on 127.0.0.1:80 it
// answers GET /version with the "<app version>,<page version code>" line it was started with.
package com.solnelor.liyili;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ForumServer implements AutoCloseable {
    private final HttpServer server;

    public ForumServer(String versionLine) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/version", exchange -> {
            byte[] body = versionLine.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
