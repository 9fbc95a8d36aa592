// Stands in for the tools feed and download server: the program reads from it which tools and builds exist
// and downloads a build's archive from it. It serves what its own folder holds, stubs/feed/<tool>/<build>/:
// each build folder holds the tool's files and tool.properties (name, version, release date, what's new,
// overview, licence ...); an icon.png beside the build folders is the tool's icon.
//   GET /feed                        the feed: every key of every tool.properties as <tool>/<build>/<key>,
//                                    plus downloadUrl (relative to the feed), downloadSize and icon (a data URL)
//   GET /download/<tool>/<build>.zip the build folder packed as a zip
//   GET /app/feed, /app/download/<name>/<build>.zip
//                                    the same for the program itself, from the app folder beside the feed folder
//                                    (stubs/app/<name>/<build>/: tool.properties with version, whatsNew, quality, qualityOrder)
//   GET /page/<file>                 a file of the pages folder beside the feed folder (stubs/pages): it stands in for
//                                    the web pages the program shows link previews of (title, description, og:image)
// A build's tool.properties may hold proposed=true: the program then proposes to install that build.
// Start (no build step): java stubs/FeedServer.java [port] [feed folder]   (default 8484, stubs/feed; 127.0.0.1 only)
// The program reads the feed from -Dtoolbox.feed.url, default http://127.0.0.1:8484/feed.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FeedServer {
    private final Path root;

    FeedServer(Path root) {
        this.root = root;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8484;
        Path root = args.length > 1 ? Paths.get(args[1]) : Files.isDirectory(Paths.get("stubs/feed")) ? Paths.get("stubs/feed") : Paths.get("feed");
        FeedServer feed = new FeedServer(root.toAbsolutePath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/feed", exchange -> feed.handle(exchange, feed::feed));
        server.createContext("/download/", exchange -> feed.handle(exchange, feed::download));
        server.createContext("/page/", exchange -> feed.handle(exchange, feed::page));
        FeedServer app = new FeedServer(feed.root.resolveSibling("app"));
        server.createContext("/app/feed", exchange -> app.handle(exchange, app::feed));
        server.createContext("/app/download/", exchange -> app.handle(exchange, app::download));
        server.setExecutor(Executors.newCachedThreadPool()); // requests are served side by side
        server.start();
        System.out.println("Feed of " + feed.root + " at http://127.0.0.1:" + port + "/feed");
    }

    interface Page {
        byte[] bytes(HttpExchange exchange) throws IOException;
    }

    private void handle(HttpExchange exchange, Page page) throws IOException {
        try (exchange) {
            byte[] body;
            try {
                body = page.bytes(exchange);
            } catch (Exception e) {
                body = null;
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private byte[] feed(HttpExchange exchange) throws IOException {
        Properties feed = new Properties();
        for (Path tool : folders(root)) {
            String type = tool.getFileName().toString();
            Path icon = tool.resolve("icon.png");
            for (Path build : folders(tool)) {
                Path description = build.resolve("tool.properties");
                if (!Files.exists(description)) continue;
                String prefix = type + "/" + build.getFileName() + "/";
                Properties item = new Properties();
                try (Reader reader = Files.newBufferedReader(description)) {
                    item.load(reader);
                }
                item.forEach((key, value) -> feed.setProperty(prefix + key, (String) value));
                feed.setProperty(prefix + "downloadUrl", "download/" + type + "/" + build.getFileName() + ".zip");
                feed.setProperty(prefix + "downloadSize", String.valueOf(zip(build).length));
                if (Files.exists(icon)) {
                    feed.setProperty(prefix + "icon", "data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(icon)));
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        StringWriter text = new StringWriter();
        feed.store(text, null);
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    // /download/<tool>/<build>.zip, where tool and build name folders of the feed
    private byte[] download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(path.indexOf("/download/") + "/download/".length()).split("/");
        if (parts.length != 2 || !parts[1].endsWith(".zip")) return null;
        Path tool = root.resolve(parts[0]);
        String build = parts[1].substring(0, parts[1].length() - 4);
        if (!folders(root).contains(tool) || !folders(tool).contains(tool.resolve(build))) return null;
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        return zip(tool.resolve(build));
    }

    // /page/<file>, a file right in the pages folder
    private byte[] page(HttpExchange exchange) throws IOException {
        Path pages = root.resolveSibling("pages");
        Path file = pages.resolve(exchange.getRequestURI().getPath().substring("/page/".length())).normalize();
        if (!pages.equals(file.getParent()) || !Files.isRegularFile(file)) return null;
        String name = file.getFileName().toString();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html; charset=UTF-8" : name.endsWith(".png") ? "image/png" : "application/octet-stream");
        return Files.readAllBytes(file);
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static List<Path> folders(Path parent) throws IOException {
        if (!Files.isDirectory(parent)) return List.of();
        try (Stream<Path> children = Files.list(parent)) {
            return children.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
    }
}
