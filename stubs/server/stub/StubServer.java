/*
 * Backend replacement (stand-in for the app's servers, which can't be had here): a small HTTPS
 * server on port 443 that answers every host the app names (a hosts file maps them to 127.0.0.1),
 * the update file's host included. Answers come from the seed files in stubs/server/data and from
 * the state the server keeps while it runs.
 *
 * Start: java [-Dstub.ip=127.0.0.1] -cp target/stub-server:<gson jar> stub.StubServer <keystore> <password> [httpsPort]
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stub.routes.AccountRoutes;
import stub.routes.BookRoutes;
import stub.routes.CourseRoutes;
import stub.routes.DownloadRoutes;
import stub.routes.ExamRoutes;
import stub.routes.MainRoutes;
import stub.routes.NoticeRoutes;
import stub.routes.TrainingRoutes;

public final class StubServer {
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    /** One answer: an envelope (or any object) sent as JSON, or a {@link Raw} sent as it is. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** Adds a path (host ignored, case ignored) that anybody may call. */
    public static void route(String path, Route route) {
        ROUTES.put(path.toLowerCase(), route);
    }

    /** Adds a path that needs a valid ASPXAUTH sign: without one it answers Type 401. */
    public static void routeAuth(String path, final Route route) {
        route(path, new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                return req.account() == null ? Req.expired() : route.handle(req);
            }
        });
    }

    public static void registerAll() {
        AccountRoutes.register();
        CourseRoutes.register();
        DownloadRoutes.register();
        ExamRoutes.register();
        TrainingRoutes.register();
        BookRoutes.register();
        NoticeRoutes.register();
        MainRoutes.register();
    }

    public static void main(String[] args) throws Exception {
        String keystore = args[0];
        char[] password = args[1].toCharArray();
        int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        registerAll();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", new Handler());
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        System.out.println("stub server ready on " + httpsPort);
    }

    static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                Req req = new Req(exchange);
                Route route = ROUTES.get(exchange.getRequestURI().getPath().toLowerCase());
                if (route == null) {
                    send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Object answer = route.handle(req);
                if (answer instanceof Raw) {
                    ((Raw) answer).send(exchange);
                    return;
                }
                String json = answer instanceof JsonElement ? answer.toString() : GSON.toJson(answer);
                for (Map.Entry<String, String> head : req.responseHeads().entrySet()) {
                    exchange.getResponseHeaders().set(head.getKey(), head.getValue());
                }
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
