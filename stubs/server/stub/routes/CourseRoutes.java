package stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stub.Raw;
import stub.Req;
import stub.Seed;
import stub.StubServer;

/**
 * Calls of the app's course screens: channels, course lists, enrolment, course detail, my courses,
 * recommended courses and skills, study progress (Mp4 time nodes, chapter data), comments and the
 * play history. Data: data/courses.json (the courses) and data/coursestudy.json (channels, skills,
 * each account's seed progress, comments); every change is kept per account in memory. Progress
 * decides BrowseScore (the furthest point reached against the course's Duration, or the chapters
 * completed), and with it the "未完成/已完成" lists, the skills and the history.
 */
public final class CourseRoutes {
    /** The UploadTimeNode cipher, as the app's Operator holds it. */
    private static final String KEY = "cqgbxx2017course";
    private static final String IV = "0102030405060708";
    private static final Map<String, Map<String, Study>> STUDY = new HashMap<>();
    private static final List<JsonObject> COMMENTS = new ArrayList<>();

    /** One account's progress in one course. */
    static final class Study {
        boolean enrolled;
        int lastSeconds;
        int maxSeconds;
        String lastNodeId;
        final Map<String, int[]> nodes = new LinkedHashMap<>(); // nodeId -> {seconds, completed 0/1}
        Date active;
    }

    private static JsonObject courseStudy() {
        return Seed.object("coursestudy");
    }

    private static JsonObject course(String id) {
        return Seed.find(Seed.array("courses"), "CourseId", id);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The account's progress by course, seeded on first use; required courses are always enrolled. */
    private static synchronized Map<String, Study> studies(String account) {
        Map<String, Study> map = STUDY.get(account);
        if (map != null) {
            return map;
        }
        map = new LinkedHashMap<>();
        JsonObject seeds = courseStudy().getAsJsonObject("Study");
        if (seeds.has(account)) {
            for (JsonElement e : seeds.getAsJsonArray(account)) {
                JsonObject s = e.getAsJsonObject();
                Study st = new Study();
                st.enrolled = true;
                st.lastSeconds = s.has("LastLocation") ? s.get("LastLocation").getAsInt() : 0;
                st.maxSeconds = s.has("MaxSeconds") ? s.get("MaxSeconds").getAsInt() : 0;
                st.lastNodeId = s.has("LastNodeId") ? s.get("LastNodeId").getAsString() : null;
                if (s.has("Nodes")) {
                    for (Map.Entry<String, JsonElement> n : s.getAsJsonObject("Nodes").entrySet()) {
                        JsonObject node = n.getValue().getAsJsonObject();
                        st.nodes.put(n.getKey(), new int[]{node.get("Time").getAsInt(), "C".equals(node.get("Status").getAsString()) ? 1 : 0});
                    }
                }
                if (s.has("DaysAgo")) {
                    st.active = new Date(System.currentTimeMillis() - s.get("DaysAgo").getAsLong() * 24 * 3600 * 1000);
                }
                map.put(s.get("CourseId").getAsString(), st);
            }
        }
        for (JsonElement e : Seed.array("courses")) {
            JsonObject c = e.getAsJsonObject();
            if ("1".equals(str(c, "RequiredFlag")) && !map.containsKey(str(c, "CourseId"))) {
                Study st = new Study();
                st.enrolled = true;
                map.put(str(c, "CourseId"), st);
            }
        }
        STUDY.put(account, map);
        return map;
    }

    private static synchronized Study study(String account, String courseId) {
        Study st = studies(account).get(courseId);
        if (st == null) {
            st = new Study();
            studies(account).put(courseId, st);
        }
        return st;
    }

    /** Percent of the course studied: chapters by their watched share, or the furthest point against Duration. */
    static double browse(JsonObject course, Study st) {
        if (st == null) {
            return 0;
        }
        if (course.has("NodeList")) {
            JsonArray nodes = course.getAsJsonArray("NodeList");
            double sum = 0;
            for (JsonElement e : nodes) {
                JsonObject n = e.getAsJsonObject();
                int[] p = st.nodes.get(str(n, "NodeId"));
                if (p != null) {
                    sum += p[1] == 1 ? 1 : Math.min(1.0, p[0] / (double) Math.max(1, n.get("Duration").getAsInt()));
                }
            }
            return nodes.size() == 0 ? 0 : 100 * sum / nodes.size();
        }
        double total = Double.parseDouble(str(course, "Duration")) * 60;
        return Math.min(100, 100 * st.maxSeconds / Math.max(1, total));
    }

    private static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(d);
    }

    /** The course as this account sees it: progress, enrolment, resume point, chapter states. */
    private static synchronized JsonObject view(String account, JsonObject course) {
        JsonObject o = course.deepCopy();
        Study st = studies(account).get(str(course, "CourseId"));
        double browse = browse(course, st);
        o.addProperty("BrowseScore", String.format(Locale.US, "%.1f", browse));
        o.addProperty("SelectFlag", st == null || !st.enrolled ? "未选" : browse >= 100 ? "已完成" : "已选");
        o.addProperty("LastLocation", st == null ? "" : String.valueOf(st.lastSeconds));
        if (st != null && st.lastNodeId != null) {
            o.addProperty("LastNodeId", st.lastNodeId);
        }
        o.addProperty("Remainder", String.valueOf(Math.round(Double.parseDouble(str(course, "Duration")) * (100 - browse) / 100)));
        if (st != null && st.active != null) {
            o.addProperty("ActiveDate", time(st.active));
        }
        o.addProperty("AvgScore", avgScore(course));
        if (o.has("NodeList")) {
            for (JsonElement e : o.getAsJsonArray("NodeList")) {
                JsonObject n = e.getAsJsonObject();
                int[] p = st == null ? null : st.nodes.get(str(n, "NodeId"));
                n.addProperty("Time", p == null ? "" : String.valueOf(p[0]));
                n.addProperty("Status", p == null ? "" : p[1] == 1 ? "C" : "S");
            }
        }
        return o;
    }

    /** The average of the course's comment scores, or its seed score when it has none. */
    private static synchronized String avgScore(JsonObject course) {
        double sum = 0;
        int n = 0;
        for (JsonObject c : COMMENTS) {
            if (str(c, "CourseId").equals(str(course, "CourseId"))) {
                sum += Double.parseDouble(str(c, "Score"));
                n++;
            }
        }
        return n == 0 ? str(course, "AvgScore") : String.format(Locale.US, "%.1f", sum / n);
    }

    private static JsonObject list(List<JsonObject> all, Req req) {
        int page = req.intParam("Page", req.intParam("page", 1));
        int rows = req.intParam("Rows", req.intParam("pageCount", 10));
        JsonArray array = new JsonArray();
        all.forEach(array::add);
        JsonObject out = new JsonObject();
        out.add("List", Seed.page(array, page, rows));
        out.addProperty("TotalCount", all.size());
        return out;
    }

    private static boolean matches(JsonObject course, String keyword) {
        return keyword.isEmpty() || str(course, "CourseName").contains(keyword) || str(course, "TeacherName").contains(keyword);
    }

    private static int compare(JsonObject a, JsonObject b, String key) {
        String x = str(a, key), y = str(b, key);
        try {
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NumberFormatException e) {
            return x.compareTo(y);
        }
    }

    private static String decrypt(String x) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(x.replace(' ', '+'))), StandardCharsets.UTF_8);
    }

    public static void register() {
        StubServer.routeAuth("/api/mobile/GetChannelInfoList", req -> {
            JsonObject out = new JsonObject();
            out.add("List", courseStudy().getAsJsonArray("Channels"));
            return Req.ok(out);
        });

        StubServer.routeAuth("/api/mobile/GetCourseInfoList", req -> {
            String channel = req.param("ChannelId");
            String sort = req.param("Sort").isEmpty() ? "CreateDate" : req.param("Sort");
            final String key = "Id".equalsIgnoreCase(sort) ? "CourseId" : sort;
            final boolean asc = "asc".equalsIgnoreCase(req.param("Order"));
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : Seed.array("courses")) {
                JsonObject c = view(req.account(), e.getAsJsonObject());
                if ((channel.isEmpty() || channel.equals(str(c, "ChannelId"))) && matches(c, req.param("Keyword"))
                        && str(c, "TeacherName").contains(req.param("TeacherName"))) {
                    all.add(c);
                }
            }
            all.sort((a, b) -> asc ? compare(a, b, key) : compare(b, a, key));
            return Req.ok(list(all, req));
        });

        StubServer.routeAuth("/api/mobile/UpdateUserCourse", req -> {
            JsonObject course = course(req.param("CourseId"));
            if (course == null) {
                return Req.refuse("课程不存在");
            }
            String action = req.param("addAndDel");
            synchronized (CourseRoutes.class) {
                Study st = study(req.account(), req.param("CourseId"));
                if ("add".equalsIgnoreCase(action) || "1".equals(action)) {
                    st.enrolled = true;
                    return Req.envelope(1, "选课成功", null);
                }
                if ("1".equals(str(course, "RequiredFlag"))) {
                    return Req.refuse("必修课程不能退选");
                }
                if (browse(course, st) >= 100) {
                    return Req.refuse("已完成的课程不能退选");
                }
                st.enrolled = false;
                return Req.envelope(1, "退选成功", null);
            }
        });

        StubServer.routeAuth("/api/mobile/GetCourseDetail", req -> {
            JsonObject course = course(req.param("Id"));
            return course == null ? Req.refuse("课程不存在") : Req.ok(view(req.account(), course));
        });

        StubServer.routeAuth("/api/mobile/getusercourseinfolist", req -> {
            int finish = req.intParam("Finish", 2);
            List<JsonObject> all = new ArrayList<>();
            synchronized (CourseRoutes.class) {
                for (Map.Entry<String, Study> e : studies(req.account()).entrySet()) {
                    JsonObject course = course(e.getKey());
                    if (course == null || !e.getValue().enrolled || !matches(course, req.param("Keyword"))) {
                        continue;
                    }
                    boolean done = browse(course, e.getValue()) >= 100;
                    if (finish == 2 || (finish == 1) == done) {
                        all.add(view(req.account(), course));
                    }
                }
            }
            return Req.ok(list(all, req));
        });

        StubServer.routeAuth("/api/mobile/RecommendCourse", req -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : Seed.array("courses")) {
                JsonObject c = view(req.account(), e.getAsJsonObject());
                if ("未选".equals(str(c, "SelectFlag"))) {
                    all.add(c);
                }
            }
            all.sort((a, b) -> compare(b, a, "AvgScore"));
            return Req.ok(list(all, req));
        });

        StubServer.routeAuth("/api/mobile/GetUserSkill", req -> {
            JsonArray out = new JsonArray();
            synchronized (CourseRoutes.class) {
                for (JsonElement e : courseStudy().getAsJsonArray("Skills")) {
                    JsonObject skill = e.getAsJsonObject().deepCopy();
                    double credit = 0, earned = 0;
                    for (JsonElement c : Seed.array("courses")) {
                        JsonObject course = c.getAsJsonObject();
                        if (str(course, "ChannelId").equals(str(skill, "ChannelId"))) {
                            double cr = Double.parseDouble(str(course, "Credit"));
                            credit += cr;
                            earned += cr * browse(course, studies(req.account()).get(str(course, "CourseId"))) / 100;
                        }
                    }
                    skill.addProperty("SkillValue", Math.round(20 + 60 * earned / Math.max(credit, 1)));
                    out.add(skill);
                }
            }
            return Req.ok(out);
        });

        // x = Base64(AES("CourseId=..&TimeNode=HHmmss")): the furthest and the last point reached.
        StubServer.routeAuth("/api/mobile/UploadTimeNode", req -> {
            Map<String, String> values = new HashMap<>();
            try {
                for (String pair : decrypt(req.param("x")).split("&")) {
                    String[] kv = pair.split("=", 2);
                    values.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            } catch (Exception e) {
                return Req.refuse("参数错误");
            }
            String node = values.getOrDefault("TimeNode", "");
            JsonObject course = course(values.get("CourseId"));
            if (course == null || !node.matches("\\d{6}")) {
                return Req.refuse("参数错误");
            }
            int seconds = Integer.parseInt(node.substring(0, 2)) * 3600 + Integer.parseInt(node.substring(2, 4)) * 60
                    + Integer.parseInt(node.substring(4, 6));
            synchronized (CourseRoutes.class) {
                Study st = study(req.account(), values.get("CourseId"));
                st.enrolled = true;
                st.lastSeconds = seconds;
                st.maxSeconds = Math.max(st.maxSeconds, seconds);
                st.active = new Date();
            }
            return Req.ok(null);
        });

        // {"courseId": id, "Data": [{"NodeId", "Time" (seconds), "Status" C|S}]}: chapter progress.
        StubServer.routeAuth("/api/mobile/SyncUserStudyData", req -> {
            JsonObject body = req.json();
            JsonObject course = body == null ? null : course(str(body, "courseId"));
            if (course == null || !body.has("Data") || !body.get("Data").isJsonArray()) {
                return Req.refuse("参数错误");
            }
            synchronized (CourseRoutes.class) {
                Study st = study(req.account(), str(course, "CourseId"));
                for (JsonElement e : body.getAsJsonArray("Data")) {
                    JsonObject d = e.getAsJsonObject();
                    String nodeId = str(d, "NodeId");
                    if (Seed.find(course.getAsJsonArray("NodeList"), "NodeId", nodeId) == null) {
                        return Req.refuse("章节不存在");
                    }
                    int[] p = st.nodes.get(nodeId);
                    int seconds = d.has("Time") ? d.get("Time").getAsInt() : 0;
                    boolean done = "C".equalsIgnoreCase(str(d, "Status")) || (p != null && p[1] == 1);
                    st.nodes.put(nodeId, new int[]{seconds, done ? 1 : 0});
                    st.lastNodeId = nodeId;
                }
                st.enrolled = true;
                st.active = new Date();
            }
            return Req.ok(null);
        });

        StubServer.routeAuth("/api/mobile/getCourseCommentList", req -> {
            List<JsonObject> all = new ArrayList<>();
            synchronized (CourseRoutes.class) {
                for (int i = COMMENTS.size() - 1; i >= 0; i--) {
                    JsonObject c = COMMENTS.get(i);
                    if (str(c, "CourseId").equals(req.param("courseId")) && str(c, "Content").contains(req.param("Keyword"))) {
                        all.add(c);
                    }
                }
            }
            return Req.ok(list(all, req));
        });

        StubServer.routeAuth("/api/mobile/AddCourseComment", req -> {
            String content = req.param("Content").trim();
            int score = req.intParam("Score", 0);
            if (course(req.param("CourseId")) == null) {
                return Req.refuse("课程不存在");
            }
            if (content.isEmpty()) {
                return Req.refuse("评论内容不能为空");
            }
            if (score < 1 || score > 5) {
                return Req.refuse("评分应为1到5分");
            }
            JsonObject c = new JsonObject();
            c.addProperty("CourseId", req.param("CourseId"));
            c.addProperty("UserName", str(AccountRoutes.user(req.account()), "Username"));
            c.addProperty("Content", content);
            c.addProperty("Score", String.valueOf(score));
            c.addProperty("CreateDate", time(new Date()));
            synchronized (CourseRoutes.class) {
                COMMENTS.add(c);
            }
            return Req.envelope(1, "评论成功", null);
        });

        // The courses this account has studied, the latest first.
        StubServer.routeAuth("/api/mobile/GetHistoryCourse", req -> {
            List<JsonObject> all = new ArrayList<>();
            synchronized (CourseRoutes.class) {
                for (Map.Entry<String, Study> e : studies(req.account()).entrySet()) {
                    JsonObject course = course(e.getKey());
                    if (course != null && e.getValue().active != null) {
                        all.add(view(req.account(), course));
                    }
                }
            }
            all.sort((a, b) -> str(b, "ActiveDate").compareTo(str(a, "ActiveDate")));
            JsonObject out = new JsonObject();
            JsonArray array = new JsonArray();
            all.forEach(array::add);
            out.add("List", array);
            return Req.ok(out);
        });

        // The h5 courses' pages; "返回" leads to a URL with "back", which closes the player.
        for (JsonElement e : Seed.array("courses")) {
            JsonObject c = e.getAsJsonObject();
            if ("h5".equals(str(c, "CourseType"))) {
                byte[] page = ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + str(c, "CourseName")
                        + "</h3><p>" + str(c, "Description") + "</p><a href=\"/h5/back\">返回</a></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                StubServer.route(str(c, "OnlineUrl"), req -> new Raw("text/html; charset=utf-8", page));
            }
        }

        for (JsonElement e : courseStudy().getAsJsonArray("Comments")) {
            COMMENTS.add(e.getAsJsonObject());
        }
    }
}
