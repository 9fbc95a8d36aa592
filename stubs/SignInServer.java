// Stands in for the vendor account's sign-in service: a plain sign-in page that takes an email and a name (no
// password) and hands the program a token for that user.
//   GET  /login?redirect_uri=<loopback address>&state=<s>  the sign-in page; its form posts to POST /login
//   GET  /login?manual=true                                  the same page; after signing in it shows the token to copy
//   POST /login                                              issues a token: redirects to redirect_uri?token=<t>&state=<s>
//                                                            (127.0.0.1 or localhost only), or shows the token
//   GET  /api/me       (Authorization: Bearer <t>)           the user as properties (id, email, name); 401 for an
//                                                            unknown, revoked or expired token
//   POST /api/logout   (Authorization: Bearer <t>)           revokes the token
//   GET  /done                                               the page the program sends the browser to once signed in
// One email is one user (same id on every sign-in). Tokens live while the stand-in runs. It grants no licence.
// Start (no build step): java stubs/SignInServer.java [port] [token lifetime in seconds]   (default 8485, 86400; 127.0.0.1 only)
// The program reaches it through -Dtoolbox.signin.url, default http://127.0.0.1:8485.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer {
    record User(String id, String email, String name, long expires) {}

    static final Map<String, User> tokens = new ConcurrentHashMap<>();
    static final Map<String, String> ids = new ConcurrentHashMap<>();
    static long lifetimeMillis;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8485;
        lifetimeMillis = (args.length > 1 ? Long.parseLong(args[1]) : 86400) * 1000;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/login", SignInServer::login);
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
        System.out.println("sign-in stand-in on http://127.0.0.1:" + port);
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
        if (email.isEmpty() || !(redirect.isEmpty() || redirect.startsWith("http://127.0.0.1:") || redirect.startsWith("http://localhost:"))) {
            send(exchange, 400, "text/plain", "");
            return;
        }
        String id = ids.computeIfAbsent(email, e -> UUID.randomUUID().toString());
        String name = data.getOrDefault("name", "").trim();
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new User(id, email, name, System.currentTimeMillis() + lifetimeMillis));
        if (redirect.isEmpty()) {
            send(exchange, 200, "text/html", page("<p>Paste this token into the program:</p><p><code id='token'>" + token + "</code></p>"));
        } else {
            exchange.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "token=" + token
                    + "&state=" + URLEncoder.encode(data.getOrDefault("state", ""), StandardCharsets.UTF_8));
            send(exchange, 302, "text/plain", "");
        }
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
