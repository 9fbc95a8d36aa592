// Stands in for the usage statistics receiver: the program sends it the usage events it recorded (one line each:
// time, event id, fields) while the user allows statistics, and the receiver stores what it receives.
//   POST /events   appends the request's body to the store file
//   GET  /events   the store file as it is (empty before anything was received)
// Start (no build step): java stubs/StatisticsServer.java [port] [store file]   (default 8489, statistics-received.log; 127.0.0.1 only)
// The program sends to -Dtoolbox.statistics.url, default http://127.0.0.1:8489/events.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class StatisticsServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8489;
        Path store = Paths.get(args.length > 1 ? args[1] : "statistics-received.log").toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/events", exchange -> {
            try (exchange) {
                byte[] body;
                synchronized (StatisticsServer.class) {
                    if ("POST".equals(exchange.getRequestMethod())) {
                        Files.write(store, exchange.getRequestBody().readAllBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                        body = new byte[0];
                    } else {
                        body = Files.exists(store) ? Files.readAllBytes(store) : new byte[0];
                    }
                }
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                if (body.length > 0) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            }
        });
        server.start();
        System.out.println("Statistics receiver at http://127.0.0.1:" + port + "/events, storing in " + store);
    }
}
