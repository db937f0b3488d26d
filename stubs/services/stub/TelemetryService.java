/*
 * Stand-in for the telemetry service, a server that can't be had here: a small working
 * replacement, JDK only, on 127.0.0.1. Each POSTed data.pak is kept as a file, data-<n>.pak, in the
 * folder it is given, and answered with 200 "OK".
 * Start: java stubs/services/stub/TelemetryService.java PORT FOLDER
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class TelemetryService {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("telemetry service on 127.0.0.1:" + args[0] + ", keeping uploads in " + args[1]);
    }

    public static HttpServer start(int port, final File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> receive(exchange, folder));
        server.start();
        return server;
    }

    private static synchronized void receive(HttpExchange exchange, File folder) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        byte[] pak = exchange.getRequestBody().readAllBytes();
        Files.write(new File(folder, "data-" + folder.list().length + ".pak").toPath(), pak);

        byte[] body = "OK".getBytes();
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
