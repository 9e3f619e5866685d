package stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.Raw;
import stub.Req;
import stub.Seed;
import stub.StubServer;

/**
 * Calls of the app's notice, information-centre and message screens (data/notices.json), and the
 * push server the Getui stand-in asks for messages: /api/push/Send queues a message (sent by a test
 * or by hand), /api/push/Pull hands a client its queued messages.
 */
public final class NoticeRoutes {
    /** Per account, the MessageIds already read (listed in the message centre). */
    private static final Map<String, Set<Integer>> READ = new LinkedHashMap<>();
    /** Per push client id, the messages not yet pulled. */
    private static final Map<String, List<JsonObject>> QUEUES = new LinkedHashMap<>();
    private static int taskCount;

    static JsonObject data() {
        return Seed.object("notices");
    }

    static JsonObject list(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("List", list);
        return data;
    }

    static Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The messages the account has not read yet (0 for a guest): MainRoutes' GetMessageUnreadCount answers it. */
    public static int unreadCount(String account) {
        int unread = 0;
        if (account != null) {
            synchronized (READ) {
                Set<Integer> read = READ.get(account);
                for (JsonElement e : data().getAsJsonArray("messages")) {
                    if (read == null || !read.contains(e.getAsJsonObject().get("MessageId").getAsInt())) {
                        unread++;
                    }
                }
            }
        }
        return unread;
    }

    public static void register() {
        StubServer.route("/api/mobile/GetNoticeInfoList", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : Seed.page(data().getAsJsonArray("notices"), req.intParam("page", 1), req.intParam("Rows", 10))) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                n.remove("Content");
                out.add(n);
            }
            return Req.ok(list(out));
        });
        StubServer.route("/api/mobile/GetNoticeInfoContent", req -> {
            JsonObject n = Seed.find(data().getAsJsonArray("notices"), "Id", req.param("id"));
            return n == null ? page("通知不存在", "<p>该通知不存在或已删除。</p>")
                    : page(n.get("Title").getAsString(), "<p>" + n.get("CreateDate").getAsString() + "</p>" + n.get("Content").getAsString());
        });
        StubServer.route("/api/mobile/GetArticleChannelInfoList", req -> Req.ok(list(data().getAsJsonArray("channels"))));
        StubServer.route("/api/mobile/GetArticleInfoList", req -> {
            JsonArray articles = new JsonArray();
            synchronized (NoticeRoutes.class) {
                for (JsonElement e : data().getAsJsonArray("articles")) {
                    JsonObject a = e.getAsJsonObject();
                    if (a.get("ChannelId").getAsString().equals(req.param("ChannelId"))) {
                        JsonObject copy = a.deepCopy();
                        copy.remove("Body");
                        copy.addProperty("ArticleContent", "https://portal.example/api/mobile/GetArticleDetail?id=" + a.get("ArticleId").getAsInt());
                        articles.add(copy);
                    }
                }
            }
            return Req.ok(list(Seed.page(articles, req.intParam("page", 1), req.intParam("Rows", 10))));
        });
        StubServer.route("/api/mobile/GetArticleDetail", req -> {
            JsonObject a = Seed.find(data().getAsJsonArray("articles"), "ArticleId", req.param("id"));
            if (a == null) {
                return page("文章不存在", "<p>该文章不存在或已删除。</p>");
            }
            synchronized (NoticeRoutes.class) {
                a.addProperty("ClickCount", a.get("ClickCount").getAsInt() + 1);
            }
            return page(a.get("ArticleTitle").getAsString(), a.get("Body").getAsString());
        });
        StubServer.routeAuth("/api/mobile/GetMessageCenter", req -> {
            JsonArray out = new JsonArray();
            synchronized (READ) {
                Set<Integer> read = READ.computeIfAbsent(req.account(), k -> new HashSet<>());
                for (JsonElement e : Seed.page(data().getAsJsonArray("messages"), req.intParam("page", 1), req.intParam("Rows", 10))) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    m.addProperty("IsRead", read.contains(m.get("MessageId").getAsInt()) ? 1 : 0);
                    read.add(m.get("MessageId").getAsInt());
                    out.add(m);
                }
            }
            return Req.ok(list(out));
        });
        // Push server. Send: Cid (none = every client that has asked), and Payload, or Type, Id, Title.
        StubServer.route("/api/push/Send", req -> {
            String payload = req.param("Payload");
            if (payload.isEmpty()) {
                if (req.param("Type").isEmpty() || req.param("Id").isEmpty()) {
                    return Req.refuse("Payload or Type and Id needed");
                }
                JsonObject msg = new JsonObject();
                msg.addProperty("Type", req.param("Type"));
                msg.addProperty("Id", req.intParam("Id", 0));
                msg.addProperty("Title", req.param("Title"));
                payload = msg.toString();
            }
            synchronized (QUEUES) {
                List<String> cids = new ArrayList<>();
                if (req.param("Cid").isEmpty()) {
                    cids.addAll(QUEUES.keySet());
                } else {
                    cids.add(req.param("Cid"));
                }
                JsonObject m = new JsonObject();
                m.addProperty("TaskId", "task" + (++taskCount));
                m.addProperty("Payload", payload);
                for (String cid : cids) {
                    QUEUES.computeIfAbsent(cid, k -> new ArrayList<>()).add(m);
                }
                JsonObject data = new JsonObject();
                data.addProperty("TaskId", m.get("TaskId").getAsString());
                data.addProperty("Clients", cids.size());
                return Req.ok(data);
            }
        });
        StubServer.route("/api/push/Pull", req -> {
            JsonArray out = new JsonArray();
            synchronized (QUEUES) {
                List<JsonObject> queue = QUEUES.put(req.param("cid"), new ArrayList<>());
                if (queue != null) {
                    queue.forEach(out::add);
                }
            }
            return Req.ok(list(out));
        });
    }
}
