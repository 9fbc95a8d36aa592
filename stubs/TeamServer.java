// Stands in for the team-collaboration service: its organisations, their sign-in (a plain page that takes an email and
// a name, no password) and the git repositories of their projects. It serves what its folder holds:
//   <folder>/<org>/organisation.properties (name), <org>/logo.png, <org>/projects/<KEY>/project.properties (name) and
//   <org>/projects/<KEY>/<repo>/ (the files of a repository; at start each becomes a bare git repository with one commit)
//   GET  /<org>/                                        the organisation's page: its projects and their clone addresses
//   GET  /<org>/api/organisation                        name, logo (PNG data URL) as properties; 404 for an unknown one
//   GET  /<org>/login?redirect_uri=<loopback>&state=<s> the sign-in page; its form posts to POST /login
//   POST /login                                          issues a token: redirects to redirect_uri?token=<t>&state=<s>
//                                                        (127.0.0.1 or localhost only)
//   GET  /<org>/api/me        (Authorization: Bearer <t>) the user as properties (id, email, name); 401 otherwise
//   GET  /<org>/api/projects  (Authorization: Bearer <t>) <i>.project, <i>.projectName, <i>.repo, <i>.cloneUrl
//   POST /<org>/api/logout    (Authorization: Bearer <t>) revokes the token
//   GET  /<org>/git/<KEY>/<repo>.git/...                 the repositories, cloned over plain (dumb) HTTP
//   GET  /signup, GET /app, GET /done, GET /<org>/done   the sign-up page, the desktop app's page, the signed-in page
// Tokens live while the stand-in runs; one email is one user. Needs git on the PATH.
// Start (no build step): java stubs/TeamServer.java [port] [folder]   (default 8487, stubs/team; 127.0.0.1 only)
// The program reaches it through -Dtoolbox.space.url, default http://127.0.0.1:8487 (a plain organisation name typed
// in the sign-in dialog means <that address>/<name>).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class TeamServer {
    record User(String id, String email, String name) {}

    static final Map<String, User> tokens = new ConcurrentHashMap<>();
    static final Map<String, String> ids = new ConcurrentHashMap<>();
    static Path folder;
    static Path repos;
    static String base;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8487;
        folder = Path.of(args.length > 1 ? args[1] : "stubs/team").toAbsolutePath();
        base = "http://127.0.0.1:" + port;
        repos = Files.createTempDirectory("team-server-repos");
        buildRepositories();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        server.start();
        System.out.println("team-collaboration stand-in on " + base + ", organisations from " + folder);
    }

    /** Each <org>/projects/<KEY>/<repo>/ folder becomes the bare repository <repos>/<org>/<KEY>/<repo>.git with one commit. */
    static void buildRepositories() throws Exception {
        for (Path org : list(folder)) {
            for (Path project : list(org.resolve("projects"))) {
                for (Path repo : list(project)) {
                    Path bare = repos.resolve(org.getFileName().toString()).resolve(project.getFileName().toString())
                            .resolve(repo.getFileName() + ".git");
                    git(null, "-c", "init.defaultBranch=main", "init", "-q", "--bare", bare.toString());
                    git(bare, "--work-tree=" + repo, "-C", repo.toString(), "add", "-A", ".");
                    git(bare, "--work-tree=" + repo, "-c", "user.name=stand-in", "-c", "user.email=stand-in@127.0.0.1",
                            "commit", "-q", "-m", "Initial");
                    git(bare, "update-server-info");
                }
            }
        }
    }

    static void git(Path gitDir, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("git"));
        if (gitDir != null) command.add("--git-dir=" + gitDir);
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IOException(String.join(" ", command));
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> stream = Files.list(dir)) {
            return stream.filter(Files::isDirectory).sorted().toList();
        }
    }

    static void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/login") && method.equals("POST")) {
            signIn(exchange);
            return;
        }
        if (path.equals("/signup")) {
            StringBuilder body = new StringBuilder("<h1>Sign up</h1><p>Organisations on this stand-in:</p><ul>");
            for (Path org : list(folder)) body.append(link(base + "/" + org.getFileName() + "/", organisation(org).getProperty("name")));
            send(exchange, 200, "text/html", body + "</ul>");
            return;
        }
        if (path.equals("/app")) {
            send(exchange, 200, "text/html", "<h1>Desktop app</h1><p>The stand-in has no desktop app; its pages open in the browser.</p>");
            return;
        }
        if (path.equals("/done")) {
            send(exchange, 200, "text/html", "<p>Signed in. You can close this page.</p>");
            return;
        }
        String[] parts = path.substring(1).split("/", 3);
        Path org = folder.resolve(parts[0]).normalize();
        if (parts[0].isEmpty() || !org.getParent().equals(folder) || !Files.isRegularFile(org.resolve("organisation.properties"))) {
            send(exchange, 404, "text/plain", "No organisation at " + base + path);
            return;
        }
        String rest = parts.length > 1 ? path.substring(parts[0].length() + 2) : "";
        String orgUrl = base + "/" + parts[0];
        Properties info = organisation(org);
        if (rest.isEmpty()) {
            StringBuilder body = new StringBuilder("<h1>" + info.getProperty("name") + "</h1><ul>");
            for (Properties repo : repositories(org, orgUrl)) {
                body.append("<li>").append(repo.getProperty("projectName")).append(" / ").append(repo.getProperty("repo"))
                        .append(": <code>git clone ").append(repo.getProperty("cloneUrl")).append("</code></li>");
            }
            send(exchange, 200, "text/html", body + "</ul>");
        } else if (rest.equals("api/organisation")) {
            Properties answer = new Properties();
            answer.setProperty("name", info.getProperty("name", parts[0]));
            Path logo = org.resolve("logo.png");
            if (Files.exists(logo)) answer.setProperty("logo", "data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(logo)));
            sendProperties(exchange, answer);
        } else if (rest.equals("login")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            send(exchange, 200, "text/html", "<h1>Sign in to " + info.getProperty("name") + "</h1><form method=post action=/login>"
                    + hidden("redirect_uri", query.get("redirect_uri")) + hidden("state", query.get("state"))
                    + "<p>Email <input name=email></p><p>Name <input name=name></p><p><button>Sign in</button></p></form>");
        } else if (rest.equals("done")) {
            send(exchange, 200, "text/html", "<p>Signed in to " + info.getProperty("name") + ". You can close this page.</p>");
        } else if (rest.startsWith("api/")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            User user = tokens.get(token);
            if (user == null) {
                send(exchange, 401, "text/plain", "Not signed in");
            } else if (rest.equals("api/me")) {
                Properties answer = new Properties();
                answer.setProperty("id", user.id());
                answer.setProperty("email", user.email());
                answer.setProperty("name", user.name());
                sendProperties(exchange, answer);
            } else if (rest.equals("api/projects")) {
                Properties answer = new Properties();
                List<Properties> list = repositories(org, orgUrl);
                for (int i = 0; i < list.size(); i++) {
                    for (String key : list.get(i).stringPropertyNames()) answer.setProperty(i + "." + key, list.get(i).getProperty(key));
                }
                sendProperties(exchange, answer);
            } else if (rest.equals("api/logout") && method.equals("POST")) {
                tokens.remove(token);
                send(exchange, 200, "text/plain", "");
            } else {
                send(exchange, 404, "text/plain", "");
            }
        } else if (rest.startsWith("git/")) {
            Path file = repos.resolve(parts[0]).resolve(rest.substring(4)).normalize();
            if (!file.startsWith(repos) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "");
                return;
            }
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        } else {
            send(exchange, 404, "text/plain", "");
        }
    }

    static void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String email = form.getOrDefault("email", "").trim();
        String redirect = form.getOrDefault("redirect_uri", "");
        String host = redirect.isEmpty() ? "" : String.valueOf(URI.create(redirect).getHost());
        if (email.isEmpty() || !(host.equals("127.0.0.1") || host.equals("localhost"))) {
            send(exchange, 400, "text/plain", "An email and a loopback redirect_uri are needed");
            return;
        }
        String name = form.getOrDefault("name", "").isBlank() ? email.substring(0, Math.max(email.indexOf('@'), 0)) : form.get("name");
        String token = UUID.randomUUID().toString();
        tokens.put(token, new User(ids.computeIfAbsent(email, e -> UUID.randomUUID().toString()), email, name));
        String target = redirect + (redirect.contains("?") ? "&" : "?") + "token=" + token + "&state="
                + URLEncoder.encode(form.getOrDefault("state", ""), StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Location", target);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    static Properties organisation(Path org) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(org.resolve("organisation.properties"))) {
            properties.load(reader);
        }
        return properties;
    }

    static List<Properties> repositories(Path org, String orgUrl) throws IOException {
        List<Properties> list = new ArrayList<>();
        for (Path project : list(org.resolve("projects"))) {
            Properties projectInfo = new Properties();
            File file = project.resolve("project.properties").toFile();
            if (file.exists()) try (Reader reader = Files.newBufferedReader(file.toPath())) {
                projectInfo.load(reader);
            }
            String key = project.getFileName().toString();
            for (Path repo : list(project)) {
                Properties item = new Properties();
                item.setProperty("project", key);
                item.setProperty("projectName", projectInfo.getProperty("name", key));
                item.setProperty("repo", repo.getFileName().toString());
                item.setProperty("cloneUrl", orgUrl + "/git/" + key + "/" + repo.getFileName() + ".git");
                list.add(item);
            }
        }
        return list;
    }

    static String link(String url, String text) {
        return "<li><a href=\"" + url + "\">" + text + "</a></li>";
    }

    static String hidden(String name, String value) {
        return "<input type=hidden name=" + name + " value=\"" + (value == null ? "" : value.replace("\"", "&quot;")) + "\">";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static void sendProperties(HttpExchange exchange, Properties properties) throws IOException {
        java.io.StringWriter writer = new java.io.StringWriter();
        properties.store(writer, null);
        send(exchange, 200, "text/plain", writer.toString());
    }

    static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
