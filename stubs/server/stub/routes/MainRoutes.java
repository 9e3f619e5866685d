package stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.Raw;
import stub.Req;
import stub.Seed;
import stub.StubServer;

/**
 * Calls of the app's main screens: the home banner links, the latest and this week's courses (from
 * the course seed), the unread count, the award check, the single sign-on into the national
 * network college (a page this server serves), and the update file with the APK it names.
 * Data: data/main.json; the update file can be replaced by posting a new one (JSON) to its path.
 */
public final class MainRoutes {
    private static final String UPDATE_PATH = "/update/app/androidupdate_new.ini";
    private static final Map<String, String> TICKETS = new ConcurrentHashMap<>();
    private static volatile JsonObject update;

    static JsonObject data() {
        return Seed.object("main");
    }

    private static JsonObject list(JsonArray items, int total) {
        JsonObject out = new JsonObject();
        out.add("List", items);
        out.addProperty("TotalCount", total);
        return out;
    }

    /** The courses ordered by the given key, largest first (numbers compared as numbers). */
    private static JsonArray coursesBy(String key) {
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : Seed.array("courses")) {
            sorted.add(e.getAsJsonObject());
        }
        sorted.sort((a, b) -> compare(b, a, key));
        JsonArray out = new JsonArray();
        sorted.forEach(out::add);
        return out;
    }

    private static int compare(JsonObject a, JsonObject b, String key) {
        String x = a.has(key) ? a.get(key).getAsString() : "";
        String y = b.has(key) ? b.get(key).getAsString() : "";
        try {
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NumberFormatException e) {
            return x.compareTo(y);
        }
    }

    private static JsonObject coursePage(Req req, String key) {
        JsonArray all = coursesBy(key);
        return Req.ok(list(Seed.page(all, req.intParam("Page", 1), req.intParam("Rows", 10)), all.size()));
    }

    /** A zip the size of the seed's apkSize, standing for the new version's package. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(name.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] body = new byte[data().get("apkSize").getAsInt()];
            new Random(name.hashCode()).nextBytes(body);
            zip.write(body);
        }
        return bytes.toByteArray();
    }

    public static void register() {
        update = data().getAsJsonObject("update");

        StubServer.route("/api/mobile/getlink", req ->
                Req.ok(Seed.page(data().getAsJsonArray("links"), req.intParam("Page", 1), req.intParam("Rows", 10))));
        StubServer.route("/api/mobile/LatestCourse", req -> coursePage(req, "CreateDate"));
        StubServer.route("/api/mobile/WeekCourse", req -> coursePage(req, "UserCount"));
        StubServer.route("/api/mobile/GetMessageUnreadCount", req -> {
            JsonObject out = new JsonObject();
            out.addProperty("UnreadCount", NoticeRoutes.unreadCount(req.account()));
            return Req.ok(out);
        });

        StubServer.routeAuth("/api/APPNetBook/CheckAward", req -> {
            JsonObject award = BookRoutes.award(req.account());
            if (award == null || award.get("Checked").getAsBoolean()) {
                return Req.refuse("暂无获奖信息");
            }
            JsonObject out = new JsonObject();
            out.add("Id", award.get("Id"));
            out.add("Name", award.get("Name"));
            out.add("Content", award.get("Content"));
            return Req.ok(out);
        });
        StubServer.routeAuth("/api/APPNetBook/UpdateCheckStatus", req ->
                BookRoutes.markChecked(req.account(), req.intParam("Id", -1)) ? Req.ok(null) : Req.refuse("没有该获奖信息"));

        StubServer.routeAuth("/api/APPZWYSso/CanLogin", req -> {
            boolean allowed = false;
            for (JsonElement e : data().getAsJsonArray("zwyAllowed")) {
                allowed |= e.getAsString().equals(req.account());
            }
            JsonObject out = allowed ? Req.ok(null) : Req.refuse("您当前无法进入中网院平台学习");
            out.addProperty("IsSuccess", String.valueOf(allowed));
            return out;
        });
        StubServer.routeAuth("/api/APPZWYSso/SsoLogin", req -> {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            TICKETS.put(ticket, req.account());
            return Req.envelope(1, "https://" + req.host() + "/zwy/sso?ticket=" + ticket, null);
        });
        StubServer.route("/zwy/sso", req -> {
            JsonObject user = AccountRoutes.user(TICKETS.remove(req.param("ticket")));
            if (user == null) {
                return new Raw("text/html; charset=utf-8", "<html><body>登录已失效</body></html>".getBytes(StandardCharsets.UTF_8));
            }
            String page = String.format(data().get("zwyPage").getAsString(), user.get("Username").getAsString());
            return new Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });

        // GET reads the update file; a POST of a new one (JSON) publishes it.
        StubServer.route(UPDATE_PATH, req -> {
            if (req.json() != null) {
                update = req.json();
            }
            return new Raw("text/plain; charset=utf-8", update.toString().getBytes(StandardCharsets.UTF_8));
        });
        String apkPath = update.getAsJsonObject("Results").get("DownUrl").getAsString().replaceFirst("^\\w+://[^/]+", "");
        // The APK goes out chunked, without a Content-Length, and over about two seconds, as many
        // download hosts send files.
        StubServer.route(apkPath, req -> {
            final byte[] body = apk(apkPath);
            return new Raw("application/vnd.android.package-archive", body) {
                @Override
                public void send(HttpExchange exchange) throws IOException {
                    exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                    exchange.sendResponseHeaders(200, 0);
                    try (OutputStream out = exchange.getResponseBody()) {
                        for (int pos = 0; pos < body.length; pos += 8192) {
                            out.write(body, pos, Math.min(8192, body.length - pos));
                            out.flush();
                            Thread.sleep(300);
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            };
        });
    }
}
