package com.garreza.photo.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's remote server (config, shop data, house ads, packs), which can't be had:
 * serves the files of stubs/server/data on 127.0.0.1 at a free port. In the .json files
 * "${server}" stands for this server's base URL, so the addresses it hands out point back at it.
 * Tests and the launcher start it and set the app's "server_url" setting to base().
 */
public class StandInServer {
    public final HttpServer server;
    public final File root;

    public StandInServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath().substring(1));
            byte[] body;
            int status = 200;
            if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (file.getName().endsWith(".json")) {
                body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                        .replace("${server}", base()).getBytes(StandardCharsets.UTF_8);
            } else {
                body = Files.readAllBytes(file.toPath());
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The server over stubs/server/data of the project checkout (the working directory). */
    public static StandInServer start() throws IOException {
        return new StandInServer(new File("stubs/server/data"));
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
