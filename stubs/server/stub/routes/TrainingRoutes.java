package stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.Req;
import stub.Seed;
import stub.StubServer;

/**
 * Calls of the app's training screens: types, classes (data/training.json: dates as day offsets
 * from the server's start, members with their join status), sign-up and leave, and the sign records
 * per class, account and day, kept in memory. TrainingSignIn checks membership, the class's dates,
 * the distance to its place and the time windows of the four slots, and signs the first unsigned
 * slot whose window holds the current time.
 */
public final class TrainingRoutes {
    static final String[] SLOT_KEYS = {"AmSignIn", "AmSignOut", "PmSignIn", "PmSignOut"};
    static final String[] SLOT_TYPES = {"AMIn", "AMOut", "PMIn", "PMOut"};
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private static final Object LOCK = new Object();
    private static LocalDate seedDay;
    /** "classId|account|yyyy-MM-dd" → the slot types signed that day. */
    private static final Map<String, Set<String>> SIGNS = new HashMap<>();

    static JsonObject data() {
        return Seed.object("training");
    }

    /** Turns the seed's day offsets into days, once. */
    static void init() {
        if (seedDay != null) {
            return;
        }
        seedDay = LocalDate.now();
        for (JsonElement e : data().getAsJsonArray("Classes")) {
            JsonObject c = e.getAsJsonObject();
            for (JsonElement r : c.getAsJsonArray("Records")) {
                JsonObject rec = r.getAsJsonObject();
                String day = seedDay.plusDays(rec.get("DayOffset").getAsInt()).format(DAY);
                Set<String> slots = signs(c.get("Id").getAsInt(), rec.get("Account").getAsString(), day);
                for (JsonElement s : rec.getAsJsonArray("Slots")) {
                    slots.add(s.getAsString());
                }
            }
        }
    }

    static Set<String> signs(int classId, String account, String day) {
        String key = classId + "|" + account + "|" + day;
        Set<String> set = SIGNS.get(key);
        if (set == null) {
            set = new HashSet<>();
            SIGNS.put(key, set);
        }
        return set;
    }

    static JsonObject findClass(int id) {
        return Seed.find(data().getAsJsonArray("Classes"), "Id", String.valueOf(id));
    }

    static LocalDate start(JsonObject c) {
        return seedDay.plusDays(c.get("StartOffsetDays").getAsInt());
    }

    static LocalDate end(JsonObject c) {
        return seedDay.plusDays(c.get("EndOffsetDays").getAsInt());
    }

    /** "Join", "Audit" (waiting for approval) or "UnJoin". */
    static String status(JsonObject c, String account) {
        JsonElement s = c.getAsJsonObject("Members").get(account);
        return s == null ? "UnJoin" : s.getAsString();
    }

    /** The class's window of slot i as [begin, end] minutes of the day. */
    static int[] window(JsonObject c, int i) {
        JsonObject slots = c.has("Slots") ? c.getAsJsonObject("Slots") : data().getAsJsonObject("Slots");
        JsonArray w = slots.getAsJsonArray(SLOT_KEYS[i]);
        return new int[]{minutes(w.get(0).getAsString()), minutes(w.get(1).getAsString())};
    }

    static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    static String hhmm(int m) {
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    static JsonObject classRow(JsonObject c, String account) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"Id", "TypeId", "Name", "Img", "Address", "Description", "TeachingPlan", "TrainingObject"}) {
            o.add(key, c.get(key));
        }
        o.addProperty("StartDate", start(c).format(DAY) + " 08:30:00");
        o.addProperty("EndDate", end(c).format(DAY) + " 17:30:00");
        o.addProperty("Status", status(c, account));
        return o;
    }

    static JsonObject dayRow(JsonObject c, String account, LocalDate day) {
        Set<String> signed = signs(c.get("Id").getAsInt(), account, day.format(DAY));
        JsonObject row = new JsonObject();
        row.addProperty("TrainingId", c.get("Id").getAsInt());
        row.addProperty("OpenFlag", day.equals(LocalDate.now()));
        row.addProperty("SignInDate", day.format(DAY) + " 00:00:00");
        for (int i = 0; i < SLOT_KEYS.length; i++) {
            int[] w = window(c, i);
            JsonObject slot = new JsonObject();
            slot.addProperty("BeginTime", hhmm(w[0]));
            slot.addProperty("EndTime", hhmm(w[1]));
            slot.addProperty("SignFlag", signed.contains(SLOT_TYPES[i]) ? "true" : "false");
            slot.addProperty("SignType", SLOT_TYPES[i]);
            row.add(SLOT_KEYS[i], slot);
        }
        return row;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static void register() {
        StubServer.routeAuth("/api/mobile/GetTrainingTypeList", req -> Req.ok(data().getAsJsonArray("Types")));

        StubServer.routeAuth("/api/mobile/GetTrainingClass", req -> {
            synchronized (LOCK) {
                init();
                int typeId = req.intParam("TypeId", 0);
                String join = req.param("JoinStatus");
                JsonArray all = new JsonArray();
                for (JsonElement e : data().getAsJsonArray("Classes")) {
                    JsonObject c = e.getAsJsonObject();
                    if ((typeId <= 0 || c.get("TypeId").getAsInt() == typeId)
                            && (join.isEmpty() || join.equals(status(c, req.account())))) {
                        all.add(classRow(c, req.account()));
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("TotalCount", all.size());
                out.add("List", Seed.page(all, req.intParam("Page", 1), req.intParam("Rows", 10)));
                return Req.ok(out);
            }
        });

        StubServer.routeAuth("/api/mobile/UpdateTrainingStudentup", req -> {
            synchronized (LOCK) {
                init();
                JsonObject c = findClass(req.intParam("Id", -1));
                if (c == null) {
                    return Req.refuse("培训班不存在");
                }
                if (!"UnJoin".equals(status(c, req.account()))) {
                    return Req.refuse("您已报名该培训班");
                }
                if (end(c).isBefore(LocalDate.now())) {
                    return Req.refuse("培训班已结束，不能报名");
                }
                c.getAsJsonObject("Members").addProperty(req.account(), "Audit");
                return Req.envelope(1, "报名成功，请等待审核", null);
            }
        });

        StubServer.routeAuth("/api/mobile/UpdateTrainingStudentdown", req -> {
            synchronized (LOCK) {
                init();
                JsonObject c = findClass(req.intParam("Id", -1));
                if (c == null) {
                    return Req.refuse("培训班不存在");
                }
                if ("UnJoin".equals(status(c, req.account()))) {
                    return Req.refuse("您未报名该培训班");
                }
                c.getAsJsonObject("Members").remove(req.account());
                return Req.envelope(1, "已取消报名", null);
            }
        });

        StubServer.routeAuth("/api/mobile/GetClassUserSignList", req -> {
            synchronized (LOCK) {
                init();
                JsonObject c = findClass(req.intParam("TrainingId", -1));
                if (c == null) {
                    return Req.refuse("培训班不存在");
                }
                LocalDate today = LocalDate.now();
                List<LocalDate> days = new ArrayList<>();
                if ("true".equals(req.param("TodayFlag"))) {
                    if (!today.isBefore(start(c)) && !today.isAfter(end(c))) {
                        days.add(today);
                    }
                } else {
                    LocalDate last = end(c).isBefore(today) ? end(c) : today;
                    for (LocalDate d = start(c); !d.isAfter(last); d = d.plusDays(1)) {
                        days.add(d);
                    }
                    if (!"asc".equalsIgnoreCase(req.param("Order"))) {
                        java.util.Collections.reverse(days);
                    }
                }
                JsonArray rows = new JsonArray();
                for (LocalDate d : days) {
                    rows.add(dayRow(c, req.account(), d));
                }
                if (!"true".equals(req.param("TodayFlag"))) {
                    rows = Seed.page(rows, req.intParam("Page", 1), req.intParam("Rows", 20));
                }
                return Req.ok(rows);
            }
        });

        StubServer.routeAuth("/api/mobile/TrainingSignIn", req -> {
            synchronized (LOCK) {
                init();
                JsonObject c = findClass(req.intParam("TrainingId", -1));
                if (c == null) {
                    return Req.refuse("培训班不存在");
                }
                String status = status(c, req.account());
                if ("UnJoin".equals(status)) {
                    return Req.refuse("您还未报名该培训班，不能签到或签退");
                }
                if (!"Join".equals(status)) {
                    return Req.refuse("当前培训班报名审核中，暂不能签到或签退");
                }
                LocalDate today = LocalDate.now();
                if (today.isBefore(start(c)) || today.isAfter(end(c))) {
                    return Req.refuse("不在培训时间内，不能签到或签退");
                }
                double lat, lng;
                try {
                    lat = Double.parseDouble(req.param("Latitude"));
                    lng = Double.parseDouble(req.param("Longitude"));
                } catch (NumberFormatException e) {
                    return Req.refuse("位置信息获取失败，请重新扫描二维码");
                }
                if (distance(lat, lng, c.get("Latitude").getAsDouble(), c.get("Longitude").getAsDouble())
                        > c.get("Radius").getAsDouble()) {
                    return Req.refuse("您不在培训地点，请到培训地点签到");
                }
                LocalTime now = LocalTime.now();
                int m = now.getHour() * 60 + now.getMinute();
                Set<String> signed = signs(c.get("Id").getAsInt(), req.account(), today.format(DAY));
                boolean inWindow = false;
                for (int i = 0; i < SLOT_KEYS.length; i++) {
                    int[] w = window(c, i);
                    if (m < w[0] || m > w[1]) {
                        continue;
                    }
                    inWindow = true;
                    if (!signed.contains(SLOT_TYPES[i])) {
                        signed.add(SLOT_TYPES[i]);
                        JsonObject out = new JsonObject();
                        out.addProperty("SignType", SLOT_TYPES[i]);
                        out.addProperty("SignTime", today.format(DAY) + " " + now.withNano(0));
                        out.addProperty("Position", req.param("Position"));
                        return Req.envelope(1, SLOT_TYPES[i].endsWith("In") ? "签到成功" : "签退成功", out);
                    }
                }
                return Req.refuse(inWindow ? "本时段已签，无需重复签到" : "当前不在签到或签退时间内");
            }
        });
    }
}
