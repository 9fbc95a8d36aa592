// Stands in for the data-notebook service: the page the program opens once the service is connected. It serves the
// notebooks its folder holds (<folder>/*.ipynb): GET / lists them, GET /<name>.ipynb gives one as it is. No sign-in.
// Start (no build step): java stubs/NotebookServer.java [port] [folder]   (default 8488, stubs/notebooks; 127.0.0.1 only)
// The program reaches it through -Dtoolbox.datalore.url, default http://127.0.0.1:8488.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NotebookServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8488;
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs/notebooks").toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            Path file = folder.resolve(name).normalize();
            byte[] body;
            int code = 200;
            String type = "text/html";
            if (name.isEmpty()) {
                try (Stream<Path> files = Files.list(folder)) {
                    body = ("<h1>Notebooks</h1><ul>" + files.map(f -> f.getFileName().toString()).filter(f -> f.endsWith(".ipynb")).sorted()
                            .map(f -> "<li><a href=\"/" + f + "\">" + f + "</a></li>").collect(Collectors.joining()) + "</ul>")
                            .getBytes(StandardCharsets.UTF_8);
                }
            } else if (name.endsWith(".ipynb") && file.getParent().equals(folder) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = "application/json";
            } else {
                body = new byte[0];
                code = 404;
            }
            exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("data-notebook stand-in on http://127.0.0.1:" + port + ", notebooks from " + folder);
    }
}
