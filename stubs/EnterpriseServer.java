// Stands in for the enterprise (organisation) server: it hands out the organisation's configuration and signs its
// members in. The configuration comes from its own folder (default stubs/enterprise): company.properties
// (companyName, displayName), logo.png (the company logo) and trust/*.pem (the certificates to trust).
//   GET  /config, GET /invite/<code>             the configuration as properties: companyName, displayName,
//                                                tbeServerUrl (this server's address), companyLogoUrl (a data URL)
//                                                and httpsTrustStore.<n> (a certificate, base64 DER); an invitation
//                                                link is /invite/<code> (any code)
//   GET  /login?redirect_uri=<loopback>&state=<s> the sign-in page (email and name, no password); POST /login
//                                                redirects to redirect_uri?token=<t>&state=<s> (127.0.0.1/localhost only)
//   GET  /api/me       (Authorization: Bearer <t>) the member as properties (id, email, name); 401 for an unknown,
//                                                revoked or expired token
//   POST /api/logout   (Authorization: Bearer <t>) revokes the token
//   GET  /done                                   the page the program sends the browser to once signed in
// Start (no build step): java stubs/EnterpriseServer.java [port] [folder] [token lifetime in seconds]
//   (default 8486, stubs/enterprise, 86400; 127.0.0.1 only)
// The program reaches it through the configuration's tbeServerUrl: the machine configuration file
// (-Dtoolbox.tbe.machine.config) or the configuration an invitation link brings.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class EnterpriseServer {
    record User(String id, String email, String name, long expires) {}

    static final Map<String, User> tokens = new ConcurrentHashMap<>();
    static final Map<String, String> ids = new ConcurrentHashMap<>();
    static Path folder;
    static long lifetimeMillis;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8486;
        folder = Paths.get(args.length > 1 ? args[1] : "stubs/enterprise");
        lifetimeMillis = (args.length > 2 ? Long.parseLong(args[2]) : 86400) * 1000;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", EnterpriseServer::config);
        server.createContext("/invite/", EnterpriseServer::config);
        server.createContext("/login", EnterpriseServer::login);
        server.createContext("/api/me", exchange -> {
            User user = user(exchange);
            if (user == null) send(exchange, 401, "text/plain", "");
            else send(exchange, 200, "text/plain", "id=" + user.id() + "\nemail=" + user.email() + "\nname=" + user.name() + "\n");
        });
        server.createContext("/api/logout", exchange -> {
            tokens.remove(bearer(exchange));
            send(exchange, 200, "text/plain", "");
        });
        server.createContext("/done", exchange -> send(exchange, 200, "text/html", page("<p>Signed in. You can close this page.</p>")));
        server.start();
        System.out.println("enterprise stand-in on http://127.0.0.1:" + port + " serving " + folder.toAbsolutePath());
    }

    static void config(HttpExchange exchange) throws IOException {
        Properties company = new Properties();
        try (Reader reader = Files.newBufferedReader(folder.resolve("company.properties"))) {
            company.load(reader);
        }
        StringBuilder out = new StringBuilder();
        line(out, "companyName", company.getProperty("companyName", ""));
        line(out, "displayName", company.getProperty("displayName", company.getProperty("companyName", "")));
        line(out, "tbeServerUrl", "http://" + exchange.getRequestHeaders().getFirst("Host"));
        Path logo = folder.resolve("logo.png");
        if (Files.exists(logo)) line(out, "companyLogoUrl", "data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(logo)));
        Path trust = folder.resolve("trust");
        List<Path> pems = List.of();
        if (Files.isDirectory(trust)) {
            try (Stream<Path> files = Files.list(trust)) {
                pems = files.filter(p -> p.toString().endsWith(".pem")).sorted().collect(Collectors.toList());
            }
        }
        int n = 0;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (Path pem : pems) {
                try (var in = Files.newInputStream(pem)) {
                    for (Certificate cert : factory.generateCertificates(in)) {
                        line(out, "httpsTrustStore." + n++, Base64.getEncoder().encodeToString(cert.getEncoded()));
                    }
                }
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "text/plain", out.toString());
    }

    static void line(StringBuilder out, String key, String value) {
        out.append(key).append('=').append(value.replace("\\", "\\\\").replace("\n", "\\n")).append('\n');
    }

    static void login(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 200, "text/html", page("<form method='post' action='/login'>"
                    + "<p><label>Email <input name='email'></label></p><p><label>Name <input name='name'></label></p>"
                    + hidden("redirect_uri", query) + hidden("state", query) + "<p><button>Sign in</button></p></form>"));
            return;
        }
        Map<String, String> data = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String email = data.getOrDefault("email", "").trim();
        String redirect = data.getOrDefault("redirect_uri", "");
        if (email.isEmpty() || !(redirect.startsWith("http://127.0.0.1:") || redirect.startsWith("http://localhost:"))) {
            send(exchange, 400, "text/plain", "");
            return;
        }
        String id = ids.computeIfAbsent(email, e -> UUID.randomUUID().toString());
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new User(id, email, data.getOrDefault("name", "").trim(), System.currentTimeMillis() + lifetimeMillis));
        exchange.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "token=" + token
                + "&state=" + URLEncoder.encode(data.getOrDefault("state", ""), StandardCharsets.UTF_8));
        send(exchange, 302, "text/plain", "");
    }

    static User user(HttpExchange exchange) {
        User user = tokens.get(bearer(exchange));
        return user == null || user.expires() < System.currentTimeMillis() ? null : user;
    }

    static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
    }

    static String hidden(String name, Map<String, String> query) {
        String value = query.getOrDefault(name, "").replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;");
        return "<input type='hidden' name='" + name + "' value='" + value + "'>";
    }

    static String page(String body) {
        return "<!doctype html><html><head><meta charset='utf-8'><title>Sign in</title></head><body>" + body + "</body></html>";
    }

    static Map<String, String> form(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
